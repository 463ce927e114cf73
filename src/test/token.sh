#!/bin/bash
# Makes a SoftHSM2 token in the folder $1 (PIN 1234) that holds the key of good.p12.
set -e
rm -rf "$1" && mkdir -p "$1"
echo "directories.tokendir = $PWD/$1" >"$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label test --pin 1234 --so-pin 1234
printf 'name=token\nlibrary=/usr/lib/softhsm/libsofthsm2.so\n' >"$1/token.cfg"
keytool -importkeystore -srckeystore src/test/fixtures/good.p12 -srcstorepass changeit -destkeystore NONE \
	-deststoretype PKCS11 -addprovider SunPKCS11 -providerArg "$1/token.cfg" -deststorepass 1234
