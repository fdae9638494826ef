#!/usr/bin/env bash
# Build steps Maven runs through maven-antrun-plugin (see pom.xml); run from the project root.
#   aars.sh unpack <target dir>                 after dependency:copy-dependencies has put the AARs
#                                               into <target>/aars in repository layout
#   aars.sh aapt <target dir> <framework-res.apk>
set -euo pipefail

mode=$1
target=$2

case "$mode" in
unpack)
    # Each AAR goes to <target>/aar-unpacked/<groupId>.<artifactId> (artifact names alone clash,
    # e.g. android.arch.core:runtime and android.arch.lifecycle:runtime). Its classes.jar and
    # libs/*.jar go onto the class path: target/classes, or target/test-classes for androidx.test
    # (Robolectric's test-only AARs).
    mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes"
    find "$target/aars" -name '*.aar' | sort | while read -r aar; do
        rel=${aar#"$target/aars/"}
        name=$(dirname "$(dirname "$rel")" | tr / .)
        dir=$target/aar-unpacked/$name
        if [ "$dir/.unpacked" -nt "$aar" ]; then
            continue
        fi
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        case "$name" in
            androidx.test.*) classes=$target/test-classes ;;
            *) classes=$target/classes ;;
        esac
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$classes"
            fi
        done
        touch "$dir/.unpacked"
    done
    ;;
aapt)
    # The app's res first (it wins), then each library's res. Every library that has resources
    # of its own (a non-empty R.txt) gets its R class through --extra-packages, under the package
    # its manifest names.
    framework=$3
    set -- -S src/main/res
    packages=
    for dir in "$target"/aar-unpacked/*/; do
        case "$(basename "$dir")" in
            androidx.test.*) continue ;;
        esac
        if [ -d "${dir}res" ]; then
            set -- "$@" -S "${dir}res"
        fi
        if [ -s "${dir}R.txt" ]; then
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)
            case ":$packages:" in
                *":$package:"*) ;;
                *) packages=${packages:+$packages:}$package ;;
            esac
        fi
    done
    mkdir -p "$target/generated-sources/r"
    aapt package -f -m --auto-add-overlay \
        -M src/main/AndroidManifest.xml \
        -I "$framework" \
        "$@" \
        --custom-package com.selnovel.musicplayer \
        --extra-packages "$packages" \
        -J "$target/generated-sources/r" \
        -F "$target/resources.ap_"
    ;;
*)
    echo "usage: $0 unpack|aapt <target dir> [framework-res.apk]" >&2
    exit 2
    ;;
esac
