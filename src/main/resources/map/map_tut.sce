# size W H / bg COLOR... / run LAYER ID X Y N / entrance E X Y / actor SLOT X Y HP KIND DROP / npc ID X Y / script PAGE
# The arena runs from 1092 to 2070; its event tile at 2048 starts page 1.
size 180 20
bg 0x9fd3f0
run 1 1 0 19 180
run 1 6 128 19 1
entrance 0 40 304
entrance 1 40 304
actor 0 410 304 1 0 -1
actor 1 490 304 1 0 -1
actor 2 520 304 1 0 -1
actor 3 1300 304 20 0 -1
actor 4 1450 304 20 0 -1
actor 5 1600 304 20 0 -1
actor 6 1750 304 20 0 -1
actor 7 1900 304 20 0 -1
actor 8 2870 304 1 0 -1
script 0
