# tile ID COLOR TYPE KIND ARG
# TYPE: 0 plain, 1 block, 2 event. An event's KIND: 0 opens the stage list, 1 clears the stage
# (ARG: the village entrance to return to), 2 is a search tile, 3 starts script page ARG.
tile 1 0x7a5230 0 0 0
tile 2 0x505050 1 0 0
tile 3 0xe0c020 2 0 0
tile 4 0x20c0e0 2 1 1
tile 5 0x40e040 2 2 0
tile 6 0xe060e0 2 3 1
