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
  pkg=$(sed -n '/package=/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml")
  # The old support library (under material-dialogs) repeats AndroidX's attrs with other formats:
  # its res/ is not linked; its R classes are generated from AndroidX's same-named resources.
  if [ -d "$d/res" ] && [[ $pkg != android.support.* && $pkg != android.arch.* ]]; then
    # aapt v1: aapt2-only <id name=".."/>, and a format on an android: attr inside a styleable
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"\s*/>#<attr name="\1"/>#g'
    RES_ARGS+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && PKGS+=("$pkg=$d/R.txt")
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

ASSETS=(); [ -d "$P/src/main/assets" ] && ASSETS=(-A "$P/src/main/assets")
CMD=(aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" -S "$P/src/main/res"
     "${RES_ARGS[@]}" -S "$B/generated-res/aapt1-ids" -I "$FRAMEWORK"
     -J "$GEN" -F "$B/resources.ap_" "${ASSETS[@]}")
echo "${CMD[*]}" > "$B/aapt-command.txt"
"${CMD[@]}"

# Each library's R class: the fields its R.txt names, with the ids of the app's R
printf '%s\n' "${PKGS[@]}" > "$B/library-r.txt"
python3 - "$GEN/com/lanlemex/bbs/leyuapp/R.java" "$GEN" "$B/library-r.txt" <<'PY'
import os, re, sys
src = open(sys.argv[1]).read()
vals, kind = {}, None
for m in re.finditer(r'class (\w+) \{|public static final (int(?:\[\])?) (\w+)\s*=\s*(\{[^}]*\}|[^;]+);', src):
    if m.group(1): kind = m.group(1)
    else: vals[(kind, m.group(3))] = (m.group(2), ' '.join(m.group(4).split()))
for line in open(sys.argv[3]):
    pkg, rtxt = line.strip().split('=', 1)
    if not pkg or pkg == 'com.lanlemex.bbs.leyuapp': continue
    kinds = {}
    for row in open(rtxt):
        f = row.split()
        if len(f) >= 3 and (f[1], f[2]) in vals: kinds.setdefault(f[1], set()).add(f[2])
    out = ['package %s;' % pkg, 'public final class R {']
    for k in sorted(kinds):
        out.append('  public static final class %s {' % k)
        out += ['    public static final %s %s = %s;' % (vals[(k, n)][0], n, vals[(k, n)][1]) for n in sorted(kinds[k])]
        out.append('  }')
    d = os.path.join(sys.argv[2], *pkg.split('.')); os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(out + ['}', '']))
PY

T="$B/generated-test-resources/robolectric/com/android/tools"; mkdir -p "$T"
cat > "$T/test_config.properties" <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=com.lanlemex.bbs.leyuapp
PROPS
