#!/bin/bash
# Android resources under Maven: unpacks the AARs that Maven copied to target/aar (their classes
# into the class path, their res/ into the one aapt run) and makes R and the compiled resources.
#   tools/android-res.sh <framework-res.apk>   (generate-sources)
#   tools/android-res.sh --test                (generate-test-resources: test AARs' classes only)
set -e
T=target
if [ "$1" = "--test" ]; then
  for aar in $T/aar/test/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d" $T/test-classes
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes -x 'META-INF/*'
  done
  exit 0
fi
mkdir -p $T/classes $T/generated-sources/r $T/assets
res=(); pkgs=com.renretia.apps.footballgeneral
for aar in $T/aar/main/*.aar; do
  d=$T/aar/x/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not take the <id name="x"/> shorthand
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# RobotoCondensed-*.ttf (FontCache) are copies of the machine's DejaVu Sans Condensed
F=/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed
cp $F.ttf $T/assets/RobotoCondensed-Regular.ttf
cp $F-Bold.ttf $T/assets/RobotoCondensed-Bold.ttf
cp $F-Oblique.ttf $T/assets/RobotoCondensed-Italic.ttf
cp $F-BoldOblique.ttf $T/assets/RobotoCondensed-BoldItalic.ttf
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -A $T/assets -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$pkgs"
