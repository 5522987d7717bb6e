#!/usr/bin/env bash
# Usage: aar-prepare.sh main|test <app-root> <target-dir>
# main: unzip every compile-scope AAR under <target>/aar/main/, merge their res/ with the app's
#       src/main/res with aapt (v1), generate R.java for the app, for the library
#       (com.selrelix.library) and for every AAR package, build <target>/resources.ap_, and put
#       each AAR's classes.jar (+ libs/*.jar) into <target>/classes.
# test: put the classes of test-only AARs into <target>/test-classes and write Robolectric's
#       com/android/tools/test_config.properties.
set -euo pipefail
mode=$1; root=$(cd "$2" && pwd); target=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
manifest=$root/src/main/AndroidManifest.xml
app_pkg=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
# the library's sources import its own R from the same resources
library_pkg=com.selrelix.library

unpack_classes() { # $1 = unpacked aar dir, $2 = dest classes dir
  local j
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    if unzip -Z1 "$j" | grep '^META-INF/' >/dev/null; then
      unzip -qo "$j" -d "$2" -x 'META-INF/*'
    else
      unzip -qo "$j" -d "$2"   # -x on a jar without META-INF/ prints a caution and exits 11
    fi
  done
  return 0
}

explode() { # $1 = dir with *.aar files -> each unzipped to $1/<name>/
  local f
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -f "$f" ] || continue
    rm -rf "${f%.aar}"; mkdir -p "${f%.aar}"
    unzip -qo "$f" -d "${f%.aar}"; rm -rf "${f%.aar}/jni"
    # aapt v1 does not know the aapt2 shorthand <id name="x"/>
    if [ -d "${f%.aar}/res" ]; then
      { grep -rlE '<id name=' "${f%.aar}/res" --include='*.xml' || true; } | xargs -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g'
    fi
  done
}

case $mode in
main)
  mkdir -p "$target/classes" "$target/generated-sources/r" "$target/merged-assets"
  res_args=(-S "$root/src/main/res")
  extra=("$library_pkg")
  explode "$target/aar/main"
  [ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$target/merged-assets/"
  if [ -d "$target/aar/main" ]; then
    for d in "$target"/aar/main/*/; do
      d=${d%/}
      unpack_classes "$d" "$target/classes"
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        if [ -z "${AAR_RES_SKIP:-}" ] || ! [[ $(basename "$d") =~ $AAR_RES_SKIP ]]; then
          res_args+=(-S "$d/res")
        fi
        p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && [ "$p" != "$app_pkg" ] && extra+=("$p")
      fi
      [ -d "$d/assets" ] && cp -rn "$d/assets/." "$target/merged-assets/"
    done
  fi
  rm -f "$target/resources.ap_"
  "$AAPT" package -f -m --auto-add-overlay --no-crunch \
     -M "$manifest" "${res_args[@]}" -A "$target/merged-assets" \
     -I "$FRAMEWORK_RES" -J "$target/generated-sources/r" \
     --extra-packages "$(IFS=:; echo "${extra[*]}")" \
     -F "$target/resources.ap_"
  ;;
test)
  mkdir -p "$target/test-classes/com/android/tools"
  explode "$target/aar/test"
  if [ -d "$target/aar/test" ]; then
    for d in "$target"/aar/test/*/; do
      d=${d%/}
      [ -d "$target/aar/main/$(basename "$d")" ] && continue
      unpack_classes "$d" "$target/test-classes"
    done
  fi
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_resources=$root/src/main/res
android_merged_assets=$target/merged-assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
PROPS
  ;;
*) echo "unknown mode $mode" >&2; exit 2 ;;
esac
