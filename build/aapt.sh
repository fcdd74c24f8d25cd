#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of the unpacked AARs (build/aars):
# writes R.java for the app, its framework packages and each library whose classes read an R,
# the resource package (-F) and the test_config.properties through which Robolectric reads it.
# Usage: aapt.sh <target dir of build/app>
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$(mkdir -p "$1" && cd "$1" && pwd)
aars="$root/build/aars/target/aar"
args=(-S "$root/src/main/res")
pkgs="com.lantalio.hy.base:com.lantalio.hy.browser.base:com.lantalio.hy.browserfree"
for d in "$aars"/*/; do
  [ "$(basename "$d")" = androidx.test.monitor ] && continue
  # androidx.core's res repeats support-compat's with other formats; its R comes from those
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ "$(basename "$d")" != androidx.core.core ]; then
    args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
    case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs:$pkg" ;; esac
  fi
done
[ -d "$root/src/main/assets" ] && args+=(-A "$root/src/main/assets")
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/resources.ap_"
# the app's Manifest class (its permission names) is a source of its own
rm -f "$out/generated-sources/r/com/melvetro/cooperation/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.melvetro.cooperation
PROPS
