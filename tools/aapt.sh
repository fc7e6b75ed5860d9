#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aars, puts their classes where javac, kotlinc and
# surefire see them, and runs Debian's aapt over the app's and the AARs' resources: R.java for
# every package, and the resource APK that Robolectric reads.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"

packages=()
res=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=("$dir/res")
    fi
done

# The VK SDK was built on the old support library: point it at androidx, as jetifier does.
python3 "$root/tools/jetify.py" "$out/classes/com/vk"

# Rewrites that let aapt 1 read the AARs' resources (the copies only, never src/main/res).
for dir in "${res[@]}"; do
    find "$dir" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    find "$dir" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r perl -0pi -e \
        's{(<declare-styleable\b.*?</declare-styleable>)}{my $s=$1; $s=~s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; $s=~s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g; $s}gse'
    find "$dir" -name '*.xml' -path '*-v31*' -print0 | xargs -0 -r sed -i -E \
        -e 's#@android:color/system_[a-z0-9_]+#@android:color/black#g'
done

# Material refers to ids that it declares only with @+id elsewhere: declare them all, at lowest priority.
ids="$out/aar/zz-ids/res/values"
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' "${res[@]}" | sort -u | sed -E 's#@\+id/(.*)#    <item type="id" name="\1"/>#'
    echo '</resources>'
} > "$ids/ids.xml"
res+=("$out/aar/zz-ids/res")

args=()
for dir in "${res[@]}"; do args+=(-S "$dir"); done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^su\.priritia\.pivnoidvor$' | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=su.priritia.pivnoidvor
EOF
