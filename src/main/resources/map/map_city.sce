# size W H / bg COLOR... / run LAYER ID X Y N / entrance E X Y / actor SLOT X Y HP KIND DROP / npc ID X Y / script PAGE
size 40 20
bg 0xa0d8a0
run 1 1 0 19 40
run 1 2 1 16 1
run 1 2 1 17 1
run 1 2 1 18 1
run 1 3 38 19 1
entrance 0 320 304
entrance 1 560 304
npc 0 120 304
npc 1 220 304
npc 2 420 304
npc 3 500 304
