puffish_skills skills reset @s soulrise:class_tree
tag @s remove soulrise_swordsman
tag @s remove soulrise_tank
tag @s remove soulrise_assassin
tag @s remove soulrise_ranger
tag @s remove soulrise_mage
