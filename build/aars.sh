#!/usr/bin/env bash
# Unzips the AARs that Maven copied (their classes into the class path folders) and runs aapt over the
# app's resources and theirs: R for the app and every listed package, and the packaged resources that
# Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
T=target
S_ARGS=()
PACKAGES=(unnamed fr.evrenex.cansso.sdkandroid android.support.v4 android.support.design android.support.v7.appcompat)

unpack() { # folder of .aar files, class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ "$2" = "$T/aar-classes/main" ]; then
      [ -d "$dir/res" ] && S_ARGS+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PACKAGES+=("$pkg")
    fi
  done
}
mkdir -p $T/classes $T/test-classes $T/aar-classes/main $T/aar-classes/test $T/generated-sources/r
unpack $T/aars/main $T/aar-classes/main
unpack $T/aars/test $T/aar-classes/test
cp -r $T/aar-classes/main/. $T/classes/
cp -r $T/aar-classes/test/. $T/test-classes/

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${S_ARGS[@]}" \
  -A src/main/assets \
  --extra-packages "$EXTRA" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
