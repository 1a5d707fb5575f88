ifstatus	1	1	letter
2	5	你看起来很累，让我为你疗伤吧。	0
state	8
2	5	好了，伤已经治好了。	0
goto	end
label	letter
8	1
2	5	村长的信？多谢你了。	0
label	end
