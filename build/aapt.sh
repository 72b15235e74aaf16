#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
# resources and assets join the app's in one aapt run, which writes R for barc.crop.khamari2
# and a small R per library package, the resource package for Robolectric, and its config.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/assets $T/generated-sources/r $T/rtxt
mkdir -p $T/aar-x $T/assets $T/generated-sources/r $T/rtxt $T/classes/com/android/tools
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
RES_ARGS=(-S src/main/res)
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d $T/classes; fi
    done
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." $T/assets/; fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not take three forms that aapt2 writes
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
            s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
            s/<attr format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;
            s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;'
        find "$dir/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
        RES_ARGS+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${RES_ARGS[@]}" -A $T/assets -J $T/generated-sources/r --custom-package barc.crop.khamari2 \
    --output-text-symbols $T/rtxt -F $T/resources.ap_
# One R per library package: its own names, with the values of the app's R.txt
for dir in $T/aar-x/*; do
    [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != barc.crop.khamari2 ] || continue
    out=$T/generated-sources/r/${pkg//.//}
    [ -f "$out/R.java" ] && continue
    mkdir -p "$out"
    awk -v pkg="$pkg" '
        NR == FNR { line[$2 " " $3] = $0; next }
        ($2 " " $3) in line { want[$2] = want[$2] "\n" line[$2 " " $3] }
        END {
            print "package " pkg ";\npublic final class R {"
            for (type in want) {
                print "  public static final class " type " {"
                n = split(want[type], rows, "\n")
                for (i = 1; i <= n; i++) {
                    if (rows[i] == "") continue
                    split(rows[i], f, " ")
                    value = substr(rows[i], index(rows[i], f[3]) + length(f[3]) + 1)
                    print "    public static final " f[1] " " f[3] " = " value ";"
                }
                print "  }"
            }
            print "}"
        }' $T/rtxt/R.txt "$dir/R.txt" > "$out/R.java"
done
cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=barc.crop.khamari2
EOF
