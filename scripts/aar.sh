#!/usr/bin/env bash
# Unpacks the AARs Maven copied (target/aar/main: the app's, target/aar/test: the tests'), puts their
# classes on the classpath, and runs Debian's aapt once over the app's res and every AAR's res:
# it makes R for co.gartevel and each AAR package, and the resource APK Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/aapt
mkdir -p $T/classes $T/test-classes $T/aar/x "$GEN/co/gartevel"

RES=()
PKGS=()
for aar in $T/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/x/$name
    if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
    if [ ! -f "$dir/.done" ] || [ ! -f "$out/.aar-$name" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 does not know these aapt2 forms
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+name="android:#<attr name="android:#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done" "$out/.aar-$name"
    fi
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J "$GEN" -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$EXTRA" -F $T/app.apk

cat > "$GEN/co/gartevel/BuildConfig.java" <<'EOF'
package co.gartevel;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
EOF
