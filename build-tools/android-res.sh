#!/usr/bin/env bash
# Unpacks the AARs Maven resolved, puts their classes on the class path, links the app's res/ and
# the AARs' res/ with Debian's aapt (R.java for the app and every library package, resources APK
# with the assets), and writes Robolectric's test_config.properties.
set -euo pipefail
P=${PROJECT_DIR:?}; B=${BUILD_DIR:?}; C=${CLASSES_DIR:?}; TC=${TEST_CLASSES_DIR:?}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$B/generated-sources/aapt
rm -rf "$B/aars" "$GEN" "$B/generated-res"
mkdir -p "$B/aars/main" "$B/aars/test" "$GEN" "$C" "$TC" "$B/generated-res/aapt1-ids/values"

unpack() { # zip dir [entries...]
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" "${@:3}" 2>/dev/null || true
  else (cd "$2" && "$JAR_TOOL" xf "$1" "${@:3}"); fi
}

RES_ARGS=(); PKGS=()
read_list() { tr ':' '\n' < "$1"; echo; }
while read -r aar; do
  [ -n "$aar" ] || continue
  d="$B/aars/main/$(basename "$aar" .aar)"; mkdir -p "$d"; unpack "$aar" "$d"
  [ -f "$d/classes.jar" ] && unpack "$d/classes.jar" "$C"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unpack "$j" "$C"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # The old support library (under material-dialogs) repeats AndroidX's attrs with other formats:
  # its res/ is not linked; its R classes are generated from AndroidX's same-named resources.
  if [ -d "$d/res" ] && [[ $pkg != android.support.* && $pkg != android.arch.* ]]; then
    # aapt v1: aapt2-only <id name=".."/>, and a format on an android: attr inside a styleable
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"\s*/>#<attr name="\1"/>#g'
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] || [[ $pkg == android.support.* ]]; then PKGS+=("$pkg"); fi
done < <(read_list "$B/aars-main.txt")

while read -r aar; do
  [ -n "$aar" ] || continue
  d="$B/aars/test/$(basename "$aar" .aar)"; mkdir -p "$d"; unpack "$aar" "$d"
  [ -f "$d/classes.jar" ] && unpack "$d/classes.jar" "$TC"
done < <(read_list "$B/aars-test.txt")

# aapt v1 cannot resolve forward @id references: declare every @+id of every layout/menu first
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$P/src/main/res" "$B/aars/main" --include='*.xml' 2>/dev/null \
    | sed 's#@+id/##' | sort -u | sed 's#.*#<item type="id" name="&"/>#'
  echo '</resources>'
} > "$B/generated-res/aapt1-ids/values/ids.xml"

EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx 'com.lanlemex.bbs.leyuapp' | sort -u | paste -sd:)
ASSETS=(); [ -d "$P/src/main/assets" ] && ASSETS=(-A "$P/src/main/assets")
CMD=(aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res"
     "${RES_ARGS[@]}" -S "$B/generated-res/aapt1-ids" -I "$FRAMEWORK"
     -J "$GEN" -F "$B/resources.ap_" "${ASSETS[@]}" --extra-packages "$EXTRA")
echo "${CMD[*]}" > "$B/aapt-command.txt"
"${CMD[@]}"

T="$B/generated-test-resources/robolectric/com/android/tools"; mkdir -p "$T"
cat > "$T/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.lanlemex.bbs.leyuapp
PROPS
