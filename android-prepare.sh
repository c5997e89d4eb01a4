#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AAR classes on the class path, makes R and the resources apk with aapt,
# relocates the kotlin-android-extensions plugin and writes Robolectric's test config.
# Args: <basedir> <target> <version name> <backend url> <excluded source files> <test class path>
set -euo pipefail
base=$1 target=$2 version=$3 base_url=$4 excludes=$5 classpath=$6
framework=/usr/share/android-framework-res/framework-res.apk
# ffmpeg: the FFmpegAndroid stand-in runs this machine's ffmpeg.
if [ ! -f "$framework" ] || ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || ! command -v ffmpeg >/dev/null; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res unzip ffmpeg
fi

# Sources: src/main/java and the library stand-ins, less the files on the pom's exclusion list.
rm -rf "$target/main-src" && mkdir -p "$target/main-src"
cp -r "$base/src/main/java/." "$base/stubs/android/java/." "$target/main-src/"
for f in $excludes; do rm -f "$target/main-src/$f"; done

# AARs: classes into target/classes (test-only AARs into target/test-classes), res dirs and packages for aapt.
res_args=() packages=(com.norvirex.android)
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar-exploded/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
      done
    fi
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

mkdir -p "$target/generated-sources/aapt" "$target/android"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/aapt" -F "$target/android/resources.ap_"
cp "$base/src/main/AndroidManifest.xml" "$target/android/AndroidManifest.xml"

bc=$target/generated-sources/aapt/com/norvirex/academy/BuildConfig.java
cat > "$bc" <<EOF
package com.norvirex.academy;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.norvirex.academy";
    public static final String VERSION_NAME = "$version";
    public static final String BASE_URL = "$base_url";
}
EOF

plugin=$target/plugins/kotlin-android-extensions-relocated.jar
[ -f "$plugin" ] || java -cp "$classpath" "$base/tools/Relocate.java" "$target/plugins/kotlin-android-extensions.jar" "$plugin"

# For the compilers only (removed again after compile, see the pom): platform classes without the hidden methods
# that app methods share a name with.
android_all=$(tr ':' '\n' <<< "$classpath" | grep '/android-all-' | head -1)
java -cp "$classpath" "$base/tools/HideMembers.java" "$android_all" "$target/classes" \
  'android/content/Context#getUser#()Landroid/os/UserHandle;' \
  'android/content/ContextWrapper#getUser#()Landroid/os/UserHandle;'

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/android/resources.ap_
android_merged_manifest=$target/android/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
EOF
