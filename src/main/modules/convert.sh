#!/bin/sh
# The program's ImageMagick launcher: "convert.sh [options] SOURCE TARGET" (as CommandThread
# builds it) hands every call on to ImageMagick's convert.
exec convert "$@"
