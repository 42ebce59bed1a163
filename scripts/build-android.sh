#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (called by pom.xml in generate-sources):
#  1. res/values/public.xml and ids.xml: every resource that src/main/res defines is pinned to
#     its id in the first commit's R.java, so that aapt gives the ids that R.java holds;
#  2. aapt packages the manifest and resources into target/resources.ap_;
#  3. the classes.jar of each AAR dependency (copied to target/aars) goes into target/classes;
#  4. com/android/tools/test_config.properties tells Robolectric where the packaged app is.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
res=$base/src/main/res
rjava=$base/src/main/java/com/u6u/merchant/bargain/R.java
mkdir -p "$target" "$res/values"

# "type name id" for each int in R.java
awk '/public static final class/ {type=$5} /public static final int [a-zA-Z_0-9]+ = / {
       gsub(/;/, "", $7); printf "%s %s %s\n", type, $5, $7 }' "$rjava" > "$target/r-ids.txt"

# "type name" for each resource that res/ defines
{
  for f in "$res"/*/*; do
    dir=$(basename "$(dirname "$f")"); type=${dir%%-*}
    [ "$type" = values ] && continue
    name=$(basename "$f"); name=${name%%.*}
    echo "$type $name"
  done
  for f in "$res"/values*/*.xml; do
    case $(basename "$f") in public.xml|ids.xml) continue;; esac
    grep -oE '<(string|color|dimen|style|string-array|integer-array|array|attr|bool|integer|item type="id") name="[^":]+"' "$f" \
      | sed -E 's/<(string-array|integer-array)/<array/; s/<item type="id"/<id/; s/<([a-z]+) name="([^"]+)"/\1 \2/' \
      | awk '$1 == "style" { gsub(/\./, "_", $2) } { print }' || true
  done
  cat "$res"/layout*/*.xml "$res"/menu*/*.xml 2>/dev/null | grep -oE '@\+id/[A-Za-z0-9_]+' | sed 's|@+id/|id |' || true
} | sort -u > "$target/res-defined.txt"

pub="$res/values/public.xml"; ids="$res/values/ids.xml"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<!-- Made by scripts/build-android.sh: each resource that res/ defines, at its id in R.java. -->'
  echo '<resources>'
  # a resource that R.java lacks goes after the last id of its type, so it takes none of R.java's
  awk 'NR == FNR { id[$1 " " $2] = $3; if ($3 > max[$1]) max[$1] = $3; next }
       { key = $1 " " $2; if (key in id) v = id[key]; else if ($1 in max) v = ++max[$1]; else next
         printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, v }' \
      "$target/r-ids.txt" "$target/res-defined.txt"
  echo '</resources>'
} > "$pub.tmp"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<!-- Made by scripts/build-android.sh: the view ids that public.xml pins. -->'
  echo '<resources>'
  awk '$1 == "id" { printf "    <item type=\"id\" name=\"%s\"/>\n", $2 }' "$target/res-defined.txt"
  echo '</resources>'
} > "$ids.tmp"
cmp -s "$pub.tmp" "$pub" && rm "$pub.tmp" || mv "$pub.tmp" "$pub"
cmp -s "$ids.tmp" "$ids" && rm "$ids.tmp" || mv "$ids.tmp" "$ids"

aapt package -f -M "$base/src/main/AndroidManifest.xml" -S "$res" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

mkdir -p "$target/classes" "$target/aar-tmp"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  stamp="$target/aar-tmp/$(basename "$aar").done"
  [ -e "$stamp" ] && continue
  (cd "$target/aar-tmp" && rm -f classes.jar && unzip -qo "$aar" classes.jar 2>/dev/null || true)
  if [ -f "$target/aar-tmp/classes.jar" ]; then
    (cd "$target/classes" && unzip -qo "$target/aar-tmp/classes.jar")
  fi
  touch "$stamp"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.u6u.merchant.bargain
PROPS
