#!/usr/bin/env bash
# Android's part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar (classes into target/classes, res/ to aapt), makes every R class and the
# resource apk with Debian's aapt, writes Robolectric's test_config.properties, builds the game's
# native library stand-in (stubs/native) and the stub server's TLS keystore.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
out=$target/android
mkdir -p "$out/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools" "$out/native"

res_args=(-S "$root/src/main/res")
packages="com.galnotra.sdk:com.teldevo.support"
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$out/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.galvadex.tgame.cn
PROPS

java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
if [ ! -f "$out/native/libllhsdk.so" ] || [ "$root/stubs/native/llhsdk.c" -nt "$out/native/libllhsdk.so" ]; then
    gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$out/native/libllhsdk.so" "$root/stubs/native/llhsdk.c"
fi

if [ ! -f "$out/stub-server.jks" ]; then
    keytool -genkeypair -keystore "$out/stub-server.jks" -storepass changeit -keypass changeit \
        -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=127.0.0.1" \
        -ext "SAN=ip:127.0.0.1,dns:localhost" >/dev/null 2>&1
fi
