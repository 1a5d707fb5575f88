ifstatus	3	0	offer
2	4	刀剑盔甲，应有尽有。	0
3	1	0
goto	end
label	offer
2	4	正好，帮我把这张订单送给药店老板吧。	0
status	3	1
7	3
label	end
