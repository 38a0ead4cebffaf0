#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths, resources beside them) and
# compiles the app's resources with them through Debian's aapt: the R classes of the app, of the
# toolkit (com.gartefen) and of every library, and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
rdir=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <aar folder> <classes folder>
    local aar name dir
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$target/aar/$name
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
            done
            touch "$dir"
        fi
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/aars-test" "$target/test-classes"

packages=com.gartefen
overlays=()
for dir in "$target"/aar/*/; do
    case "$(basename "$dir")" in androidx.test.*) continue ;; esac
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    [ -d "$dir/res" ] && overlays+=(-S "$dir/res")
done

mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${overlays[@]}" \
    -I "$framework" \
    -J "$rdir" \
    -F "$target/resources.ap_" \
    --extra-packages "$packages"
