#!/bin/sh
# Makes a self-signed certificate for the backend's host names and a trust store holding it.
# sh stubs/sertifika.sh DIR -> DIR/sunucu.pem (key + certificate), DIR/guven.p12 (password: nysnys)
set -e
d="$1"; mkdir -p "$d"
[ -f "$d/guven.p12" ] && exit 0
san=$(grep -v '^#' "$(dirname "$0")/hosts" | awk '{printf "%sDNS:%s", (NR>1?",":""), $2}')
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=nys-stub" \
  -addext "subjectAltName=$san" -keyout "$d/key.pem" -out "$d/cert.pem" 2>/dev/null
cat "$d/key.pem" "$d/cert.pem" > "$d/sunucu.pem"
keytool -importcert -noprompt -alias nys-stub -file "$d/cert.pem" -keystore "$d/guven.p12" \
  -storetype PKCS12 -storepass nysnys >/dev/null
