#!/bin/bash
# Part of the backend stand-in. Run by Maven before the tests: makes the stand-in's self-signed
# certificate for backend.example, the trust store that the app's JVM trusts it through, and the
# hosts file that maps backend.example to this machine.
set -euo pipefail
d=target/backend
mkdir -p $d
printf '127.0.0.1 backend.example\n127.0.0.1 localhost\n' > $d/hosts
[ -f $d/trust.p12 ] && exit 0
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext SAN=dns:backend.example -keystore $d/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore $d/server.p12 -storepass changeit -file $d/backend.cer
keytool -importcert -noprompt -alias backend -file $d/backend.cer -keystore $d/trust.p12 -storetype PKCS12 -storepass changeit
