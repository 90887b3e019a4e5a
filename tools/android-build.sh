#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack each AAR's classes into the build and its res for aapt,
# then make R (the app's and the libraries') and the resource apk that Robolectric reads.
set -euo pipefail
target=$1
aar=$target/aar
mkdir -p "$target/classes" "$target/generated-sources/r"
for f in "$aar"/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "$aar/$n" && mkdir -p "$aar/$n"
  unzip -q -o "$f" 'classes.jar' 'res/*' -d "$aar/$n" 2>/dev/null || [ -f "$aar/$n/classes.jar" ]
  [[ "$n" == androidx.test.* ]] || unzip -q -o "$aar/$n/classes.jar" -d "$target/classes"
done
libs=(com.github.bumptech.glide.glide:com.bumptech.glide
      com.prolificinteractive.material-calendarview:com.prolificinteractive.materialcalendarview
      com.android.support.support-compat:android.support.compat
      com.android.support.support-media-compat:android.support.mediacompat
      com.android.support.coordinatorlayout:android.support.coordinatorlayout)
args=() pkgs=()
for l in "${libs[@]}"; do args+=(-S "$aar/${l%%:*}/res"); pkgs+=("${l#*:}"); done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
# the app's own Manifest class (src/main/java) names the permission; aapt's copy would stand twice
rm -f "$target/generated-sources/r/jp/cybevel/ebookset/app1/creatine7/Manifest.java"
