#!/bin/bash
# Unpacks every AAR that maven-dependency-plugin copied to target/aar, puts its classes
# into target/classes, compiles app + library res with aapt 1, writes Robolectric's config.
# usage: bash aar.sh <basedir> [<build dir>]   (run by exec-maven-plugin in generate-sources)
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=${2:-$B/target}
RES=$B/src/main/res; MAN=$B/src/main/AndroidManifest.xml
S=(-S "$RES"); PK=()          # app res first: for aapt 1 the first -S wins
for aar in "$T"/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then S+=(-S "$d/res"); fi   # library with resources
  if [ -s "$d/R.txt" ]; then PK+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$MAN" -I /usr/share/android-framework-res/framework-res.apk \
  "${S[@]}" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${PK[@]}" | sort -u | paste -sd:)"
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAN" | head -1)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MAN" "$T/resources.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
# self-signed TLS key for the server stand-ins (stubs/server), for every host of stubs/hosts, trusted by the JVM
# through javax.net.ssl.trustStore
if [ ! -f "$T/test-tls.p12" ]; then
  SAN=$(awk '!/^#/ && NF > 1 { printf "dns:%s,", $2 }' "$B/stubs/hosts")
  keytool -genkeypair -alias maps -keyalg RSA -keysize 2048 -validity 3650 -dname CN=maps.googleapis.com \
    -ext SAN=${SAN}ip:127.0.0.1 -storetype PKCS12 -keystore "$T/test-tls.p12" \
    -storepass changeit -keypass changeit 2>/dev/null
fi
