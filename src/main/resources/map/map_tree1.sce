# size W H / bg COLOR... / run LAYER ID X Y N / entrance E X Y / actor SLOT X Y HP KIND DROP / npc ID X Y / script PAGE
size 60 20
bg 0x9fd3f0
run 1 1 0 19 60
run 1 4 58 19 1
entrance 0 40 304
actor 3 240 304 20 1 4
actor 4 360 304 20 1 4
actor 5 480 304 20 1 4
actor 6 600 304 20 1 4
actor 7 720 304 80 1 4
