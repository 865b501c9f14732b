#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, makes R with Debian's aapt and
# writes the AAR jar lists that the pom puts on the compile and test class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" src/main/assets
main_jars=(); test_jars=(); res_dirs=(); packages=(com.velreren.push_plugin com.jm.gzb)
for aar in $(find "$T/aars" -name '*.aar' | sort); do
  scope=$(echo "$aar" | sed -E "s|^$T/aars/([^/]+)/.*|\1|")
  name=$(basename "$aar" .aar)
  out="$T/aar-unpacked/$scope/$name"
  mkdir -p "$out"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'AndroidManifest.xml' 'res/*' -d "$out" 2>/dev/null || true
  jars=()
  [ -f "$out/classes.jar" ] && jars+=("$PWD/$out/classes.jar")
  for j in "$out"/libs/*.jar; do [ -f "$j" ] && jars+=("$PWD/$j"); done
  for j in "${jars[@]}"; do
    test_jars+=("$j")
    [ "$scope" = test ] || main_jars+=("$j")
  done
  pkg=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$out/AndroidManifest.xml" 2>/dev/null | head -1)
  # Old support-library resources clash with AndroidX's: their R fields come from AndroidX's resources.
  if [ -d "$out/res" ] && [[ "$name" != com.android.support.* ]]; then
    find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
      -e 's#<attr format="[a-z|]+" name="(android:[^"]+)"\s*/>#<attr name="\1"/>#g' {} +
    res_dirs+=(-S "$out/res")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml \
  -A src/main/assets -S src/main/res "${res_dirs[@]}" -J "$T/generated-sources/r" \
  -F "$T/app.ap_" --extra-packages "$extra"
(IFS=:; echo -n "${main_jars[*]}") > "$T/aar-main.classpath"
(IFS=:; echo -n "${test_jars[*]}") > "$T/aar-test.classpath"
(IFS=,; echo -n "${test_jars[*]}") > "$T/aar-test.surefire"
