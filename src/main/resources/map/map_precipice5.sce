# size W H / bg COLOR... / run LAYER ID X Y N / entrance E X Y / actor SLOT X Y HP KIND DROP / npc ID X Y / script PAGE
size 60 20
bg 0x9fd3f0 0xe09060
run 1 1 0 19 60
run 1 4 58 19 1
entrance 0 40 304
actor 0 380 304 1 0 -1
actor 3 640 304 150 9 -1
actor 4 520 304 70 2 -1
script 0
