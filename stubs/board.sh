#!/usr/bin/env bash
# Stand-in for the sensor board, which is a device and is not rebuilt here: a virtual serial port
# made with socat, linked at PORT, with the board's side of the line played as it goes.
# Usage: stubs/board.sh MODE PORT
#   binary  two-byte big-endian samples in 0..1023 with 0xFF 0xFF sync pairs (ScrollPlot)
#   text    lines of three space-separated integers in 0..1023 (ScrollPlot2, Test1)
#   print   prints each line that arrives (ScrollPlot2Test)
case "$1" in
  binary|text) exec socat pty,raw,echo=0,link="$2" EXEC:"java $(dirname "$0")/Board.java $1" ;;
  print) exec socat -u pty,raw,echo=0,link="$2" STDOUT ;;
  *) echo "usage: $0 binary|text|print PORT" >&2; exit 2 ;;
esac
