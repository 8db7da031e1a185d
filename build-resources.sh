#!/usr/bin/env bash
# Unpacks the support AARs that Maven copied to target/aars, puts their classes on the class paths
# and runs Debian's aapt to make R for the app and each support package, and the resource apk.
set -euo pipefail
cd target
extra=()
res=()
for aar in aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $dir in
        aars/androidx.test*) dest=test-classes ;;
        *) dest=classes ;;
    esac
    mkdir -p "$dest"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${res[@]}" -A ../src/main/assets \
    -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${extra[*]}")"
