#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that
# maven-dependency-plugin copied (classes onto the class path, res for aapt),
# runs Debian's aapt to make R and target/resources.ap_, and writes the
# config that tells Robolectric where those resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

xdir() { local r=${1#$T/aar*/}; echo $T/aar-x/$(dirname "$r" | tr / .); }

unpack() { # $1 aar, $2 the classes dir its jars go to
  local d=$(xdir "$1")
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  fi
  return 0
}

res=() pkgs=(com.soltador.crosspromo com.soltador.iap com.soltador.LogoMaker)
for a in $(find $T/aar -name '*.aar' | sort); do
  unpack "$a" $T/classes
  d=$(xdir "$a")
  case "$a" in */androidx/*) continue ;; esac   # androidx duplicates the support res
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
  fi
done
for a in $(find $T/aar-test -name '*.aar' 2>/dev/null | sort); do
  [ -f "$T/aar/${a#$T/aar-test/}" ] || unpack "$a" $T/test-classes
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.soltador.logomaker
CONF
