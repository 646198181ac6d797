#!/bin/bash
# Run by the build (maven-antrun-plugin, generate-sources). Maven puts no AAR on a class path, so
# this unpacks the AARs that maven-dependency-plugin copied into target/aar: their classes into
# target/classes (test-scope ones into target/test-classes), and makes R for the app and for every
# library with resources with Debian's aapt, which also packs the resources Robolectric reads.
set -e
T=$(pwd)/target
unpack() {
    mkdir -p "$2"
    for aar in $(find "$T/aar/$1" -name '*.aar'); do
        if [ "$1" = test ] && [ -f "$T/aar/main/${aar#$T/aar/test/}" ]; then continue; fi
        dir=${aar%.aar}
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar"); fi
        done
    done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

RES=() PACKAGES=
for dir in $(find "$T/aar/main" -name res -type d -prune | sort); do
    RES+=(-S "$dir")
    if [ -d "$dir/values" ]; then
        PACKAGES="$PACKAGES:$(grep -o 'package="[^"]*"' "$dir/../AndroidManifest.xml" | cut -d'"' -f2)"
    fi
done
mkdir -p "$T/generated-sources/r" "$T/aapt"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
    --extra-packages "${PACKAGES#:}" -J "$T/generated-sources/r" -F "$T/aapt/resources.ap_"
