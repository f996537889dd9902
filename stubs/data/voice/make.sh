#!/bin/sh
# Makes the stand-in server's voice files (stubs/server/stubserver/VoiceFileHandler.java) from
# ./words, and voice_bg.mp3, the soft background tone played under the voice.
# Needs espeak-ng, sox and libsox-fmt-mp3. Run in this folder: sh make.sh
set -e
grep -v '^#' words | while IFS='|' read -r name text; do
	espeak-ng -v en -s 150 -w /tmp/voice-$$.wav "$text"
	sox /tmp/voice-$$.wav -r 8000 -c 1 -C 8 "$name.mp3" silence 1 0.05 1% reverse silence 1 0.05 1% reverse
done
rm -f /tmp/voice-$$.wav
sox -n -r 8000 -c 1 -C 8 voice_bg.mp3 synth 4 sine 440 fade 0.5 4 1 vol 0.2
