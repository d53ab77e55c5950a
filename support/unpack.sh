#!/usr/bin/env bash
# Unpacks each AAR in $1/aar into $1/aar/<name>/ and the main AARs' classes into $1/classes.
set -euo pipefail
target=$1
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    rm -rf "$target/aar/$name"
    unzip -q -o "$aar" -d "$target/aar/$name"
    case "$name" in
        androidx.test.*) ;;
        *) unzip -q -o "$target/aar/$name/classes.jar" -x 'META-INF/*' -d "$target/classes" ;;
    esac
done
