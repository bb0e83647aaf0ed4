/*
 * Builds one shared map from integer keys 1 through 228 to strings. It is filled once when the
 * class initializes and handed out by newInstance. The static INSTANCE is created first, then the
 * static block adds every key in ascending order through the add method it inherits from
 * SidNameMap. Each value is either a literal or the result of an _Arrays.g or _String.g call from
 * the retrotranslator runtime. Because the constructor is private and newInstance returns that one
 * object, every caller works with the same entries.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang._String;
import net.sf.retrotranslator.runtime.java.util._Arrays;

class StandardGlyphNames extends SidNameMap {
	/**
	 * Declared before the static block so it already exists when the block runs. Java runs static
	 * initializers in textual order and rejects reading a static field by simple name before its
	 * declaration.
	 */
	static private final StandardGlyphNames INSTANCE = new StandardGlyphNames();

    /**
     * Runs once during class initialization. The JVM completes this before any other thread can
     * use the class, so callers of newInstance never see a partly filled map. Key 0 is not added
     * by this block.
     */
    static
    {
    	// Keys 1 to 33 alternate their call: odd keys go through _Arrays.g and even keys through
    	// _String.g.
    	INSTANCE.add(new Integer(1),_Arrays.g("")); // 1
    	INSTANCE.add(new Integer(2),_String.g("")); // 2
    	INSTANCE.add(new Integer(3),_Arrays.g("")); // 3
    	INSTANCE.add(new Integer(4),_String.g("")); // 4
    	INSTANCE.add(new Integer(5),_Arrays.g("")); // 5
    	INSTANCE.add(new Integer(6),_String.g("")); // 6
    	INSTANCE.add(new Integer(7),_Arrays.g("")); // 7
    	INSTANCE.add(new Integer(8),_String.g("")); // 8
    	INSTANCE.add(new Integer(9),_Arrays.g("")); // 9
    	INSTANCE.add(new Integer(10),_String.g("")); // 10
    	INSTANCE.add(new Integer(11),_Arrays.g("")); // 11
    	INSTANCE.add(new Integer(12),_String.g("")); // 12
    	INSTANCE.add(new Integer(13),_Arrays.g("")); // 13
    	INSTANCE.add(new Integer(14),_String.g("")); // 14
    	INSTANCE.add(new Integer(15),_Arrays.g("")); // 15
    	INSTANCE.add(new Integer(16),_String.g("")); // 16
    	INSTANCE.add(new Integer(17),_Arrays.g("")); // 17
    	INSTANCE.add(new Integer(18),_String.g("")); // 18
    	INSTANCE.add(new Integer(19),_Arrays.g("")); // 19
    	INSTANCE.add(new Integer(20),_String.g("")); // 20
    	INSTANCE.add(new Integer(21),_Arrays.g("")); // 21
    	INSTANCE.add(new Integer(22),_String.g("")); // 22
    	INSTANCE.add(new Integer(23),_Arrays.g("")); // 23
    	INSTANCE.add(new Integer(24),_String.g("")); // 24
    	INSTANCE.add(new Integer(25),_Arrays.g("")); //25
    	INSTANCE.add(new Integer(26),_String.g("")); //26
    	INSTANCE.add(new Integer(27),_Arrays.g("")); //27
    	INSTANCE.add(new Integer(28),_String.g("")); //28
    	INSTANCE.add(new Integer(29),_Arrays.g("")); // 29
    	INSTANCE.add(new Integer(30),_String.g("")); // 30
    	INSTANCE.add(new Integer(31),_Arrays.g("")); // 31
    	INSTANCE.add(new Integer(32),_String.g("")); // 32
    	INSTANCE.add(new Integer(33),_Arrays.g("")); // 33
    	// Keys 34 to 57 take their value directly, with no g call.
    	INSTANCE.add(new Integer(34),"");      // 34
    	INSTANCE.add(new Integer(35),"");      // 35
    	INSTANCE.add(new Integer(36),"");      // 36
    	INSTANCE.add(new Integer(37),"");  // 37
    	INSTANCE.add(new Integer(38),"");     // 38
    	INSTANCE.add(new Integer(39),"");      // 39
    	INSTANCE.add(new Integer(40),""); // 40
    	INSTANCE.add(new Integer(41),""); // 41
    	INSTANCE.add(new Integer(42),""); // 42
    	INSTANCE.add(new Integer(43),""); // 43
    	INSTANCE.add(new Integer(44),""); // 44
    	INSTANCE.add(new Integer(45),""); // 45
    	INSTANCE.add(new Integer(46),""); // 46
    	INSTANCE.add(new Integer(47),""); // 47
    	INSTANCE.add(new Integer(48),""); // 48
    	INSTANCE.add(new Integer(49),""); // 49
    	INSTANCE.add(new Integer(50),"");  // 50
    	INSTANCE.add(new Integer(51),"");  // 51
    	INSTANCE.add(new Integer(52),"");  // 52
    	INSTANCE.add(new Integer(53),"");  // 53
    	INSTANCE.add(new Integer(54),"");  // 54
    	INSTANCE.add(new Integer(55),"");  // 55
    	INSTANCE.add(new Integer(56),"");	// 56
    	INSTANCE.add(new Integer(57),"");	// 57
    	// Keys 58 to 66 alternate again, now with even keys through _String.g and odd keys through
    	// _Arrays.g.
    	INSTANCE.add(new Integer(58),_String.g("")); // 58
    	INSTANCE.add(new Integer(59),_Arrays.g("")); // 59
    	INSTANCE.add(new Integer(60),_String.g("")); // 60
    	INSTANCE.add(new Integer(61),_Arrays.g("")); // 61
    	INSTANCE.add(new Integer(62),_String.g("")); // 62
    	INSTANCE.add(new Integer(63),_Arrays.g("")); // 63
    	INSTANCE.add(new Integer(64),_String.g("")); // 64
    	INSTANCE.add(new Integer(65),_Arrays.g("")); // 65
    	INSTANCE.add(new Integer(66),_String.g("")); // 66
    	// From 67 to 90, literals and single g calls are mixed with no fixed pattern, so each
    	// line's form has to be checked on its own when editing.
    	INSTANCE.add(new Integer(67),""); 	// 67
    	INSTANCE.add(new Integer(68),"");  // 68
    	INSTANCE.add(new Integer(69),"");  // 69
    	INSTANCE.add(new Integer(70),_Arrays.g("")); // 70
    	INSTANCE.add(new Integer(71),""); // 71
    	INSTANCE.add(new Integer(72),""); // 72
    	INSTANCE.add(new Integer(73),"");  // 73
    	INSTANCE.add(new Integer(74),""); 	// 74
    	INSTANCE.add(new Integer(75),""); 	// 75
    	INSTANCE.add(new Integer(76),""); 	// 76
    	INSTANCE.add(new Integer(77),""); 	// 77
    	INSTANCE.add(new Integer(78),""); 	// 78
    	INSTANCE.add(new Integer(79),"");  // 79
    	INSTANCE.add(new Integer(80),_String.g("")); // 80
    	INSTANCE.add(new Integer(81),_Arrays.g("")); // 81
    	INSTANCE.add(new Integer(82),""); // 82
    	INSTANCE.add(new Integer(83),_String.g("")); // 83
    	INSTANCE.add(new Integer(84),""); // 84
    	INSTANCE.add(new Integer(85),_Arrays.g("")); // 85
    	INSTANCE.add(new Integer(86),_String.g("")); // 86
    	INSTANCE.add(new Integer(87),"");  // 87
    	INSTANCE.add(new Integer(88),""); 	// 88
    	INSTANCE.add(new Integer(89),_Arrays.g("")); // 89
    	INSTANCE.add(new Integer(90),""); 	// 90
    	// From 91 through the last key, 228, calls alternate without a break: odd keys go through
    	// _String.g and even keys through _Arrays.g.
    	INSTANCE.add(new Integer(91),_String.g("")); // 91
    	INSTANCE.add(new Integer(92),_Arrays.g("")); // 92
    	INSTANCE.add(new Integer(93),_String.g("")); // 93
    	INSTANCE.add(new Integer(94),_Arrays.g("")); // 94
    	INSTANCE.add(new Integer(95),_String.g("")); // 95
    	INSTANCE.add(new Integer(96),_Arrays.g("")); // 96
    	INSTANCE.add(new Integer(97),_String.g("")); // 97
    	INSTANCE.add(new Integer(98),_Arrays.g("")); // 98
    	INSTANCE.add(new Integer(99),_String.g("")); // 99
    	INSTANCE.add(new Integer(100),_Arrays.g("")); // 100
    	INSTANCE.add(new Integer(101),_String.g("")); // 101
    	INSTANCE.add(new Integer(102),_Arrays.g("")); // 102
    	INSTANCE.add(new Integer(103),_String.g("")); // 103
    	INSTANCE.add(new Integer(104),_Arrays.g("")); // 104
    	INSTANCE.add(new Integer(105),_String.g("")); // 105
    	INSTANCE.add(new Integer(106),_Arrays.g("")); // 106
    	INSTANCE.add(new Integer(107),_String.g("")); // 107
    	INSTANCE.add(new Integer(108),_Arrays.g("")); // 108
    	INSTANCE.add(new Integer(109),_String.g("")); // 109
    	INSTANCE.add(new Integer(110),_Arrays.g("")); // 110
    	INSTANCE.add(new Integer(111),_String.g("")); // 111
    	INSTANCE.add(new Integer(112),_Arrays.g("")); // 112
    	INSTANCE.add(new Integer(113),_String.g("")); // 113
    	INSTANCE.add(new Integer(114),_Arrays.g("")); // 114
    	INSTANCE.add(new Integer(115),_String.g("")); // 115
    	INSTANCE.add(new Integer(116),_Arrays.g("")); // 116
    	INSTANCE.add(new Integer(117),_String.g("")); // 117
    	INSTANCE.add(new Integer(118),_Arrays.g("")); // 118
    	INSTANCE.add(new Integer(119),_String.g("")); // 119
    	INSTANCE.add(new Integer(120),_Arrays.g("")); // 120
    	INSTANCE.add(new Integer(121),_String.g("")); // 121
    	INSTANCE.add(new Integer(122),_Arrays.g("")); // 122
    	INSTANCE.add(new Integer(123),_String.g("")); // 123
    	INSTANCE.add(new Integer(124),_Arrays.g("")); // 124
    	INSTANCE.add(new Integer(125),_String.g("")); // 125
    	INSTANCE.add(new Integer(126),_Arrays.g("")); // 126
    	INSTANCE.add(new Integer(127),_String.g("")); // 127
    	INSTANCE.add(new Integer(128),_Arrays.g("")); // 128
    	INSTANCE.add(new Integer(129),_String.g("")); // 129
    	INSTANCE.add(new Integer(130),_Arrays.g("")); // 130
    	INSTANCE.add(new Integer(131),_String.g("")); // 131
    	INSTANCE.add(new Integer(132),_Arrays.g("")); // 132
    	INSTANCE.add(new Integer(133),_String.g("")); // 133
    	INSTANCE.add(new Integer(134),_Arrays.g("")); // 134
    	INSTANCE.add(new Integer(135),_String.g("")); // 135
    	INSTANCE.add(new Integer(136),_Arrays.g("")); // 136
    	INSTANCE.add(new Integer(137),_String.g("")); // 137
    	INSTANCE.add(new Integer(138),_Arrays.g("")); // 138
    	INSTANCE.add(new Integer(139),_String.g("")); // 139
    	INSTANCE.add(new Integer(140),_Arrays.g("")); // 140
    	INSTANCE.add(new Integer(141),_String.g("")); // 141
    	INSTANCE.add(new Integer(142),_Arrays.g("")); // 142
    	INSTANCE.add(new Integer(143),_String.g("")); // 143
    	INSTANCE.add(new Integer(144),_Arrays.g("")); // 144
    	INSTANCE.add(new Integer(145),_String.g("")); // 145
    	INSTANCE.add(new Integer(146),_Arrays.g("")); // 146
    	INSTANCE.add(new Integer(147),_String.g("")); // 147
    	INSTANCE.add(new Integer(148),_Arrays.g("")); // 148
    	INSTANCE.add(new Integer(149),_String.g("")); // 149
    	INSTANCE.add(new Integer(150),_Arrays.g("")); // 150
    	INSTANCE.add(new Integer(151),_String.g("")); // 151
    	INSTANCE.add(new Integer(152),_Arrays.g("")); // 152
    	INSTANCE.add(new Integer(153),_String.g("")); // 153
    	INSTANCE.add(new Integer(154),_Arrays.g("")); // 154
    	INSTANCE.add(new Integer(155),_String.g("")); // 155
    	INSTANCE.add(new Integer(156),_Arrays.g("")); // 156
    	INSTANCE.add(new Integer(157),_String.g("")); // 157
    	INSTANCE.add(new Integer(158),_Arrays.g("")); // 158
    	INSTANCE.add(new Integer(159),_String.g("")); // 159
    	INSTANCE.add(new Integer(160),_Arrays.g("")); // 160
    	INSTANCE.add(new Integer(161),_String.g("")); // 161
    	INSTANCE.add(new Integer(162),_Arrays.g("")); // 162
    	INSTANCE.add(new Integer(163),_String.g("")); // 163
    	INSTANCE.add(new Integer(164),_Arrays.g("")); // 164
    	INSTANCE.add(new Integer(165),_String.g("")); // 165
    	INSTANCE.add(new Integer(166),_Arrays.g("")); // 166
    	INSTANCE.add(new Integer(167),_String.g("")); // 167
    	INSTANCE.add(new Integer(168),_Arrays.g("")); // 168
    	INSTANCE.add(new Integer(169),_String.g("")); // 169
    	INSTANCE.add(new Integer(170),_Arrays.g("")); // 170
    	INSTANCE.add(new Integer(171),_String.g("")); // 171
    	INSTANCE.add(new Integer(172),_Arrays.g("")); // 172
    	INSTANCE.add(new Integer(173),_String.g("")); // 173
    	INSTANCE.add(new Integer(174),_Arrays.g("")); // 174
    	INSTANCE.add(new Integer(175),_String.g("")); // 175
    	INSTANCE.add(new Integer(176),_Arrays.g("")); // 176
    	INSTANCE.add(new Integer(177),_String.g("")); // 177
    	INSTANCE.add(new Integer(178),_Arrays.g("")); // 178
    	INSTANCE.add(new Integer(179),_String.g("")); // 179
    	INSTANCE.add(new Integer(180),_Arrays.g("")); // 180
    	INSTANCE.add(new Integer(181),_String.g("")); // 181
    	INSTANCE.add(new Integer(182),_Arrays.g("")); // 182
    	INSTANCE.add(new Integer(183),_String.g("")); // 183
    	INSTANCE.add(new Integer(184),_Arrays.g("")); // 184
    	INSTANCE.add(new Integer(185),_String.g("")); // 185
    	INSTANCE.add(new Integer(186),_Arrays.g("")); // 186
    	INSTANCE.add(new Integer(187),_String.g("")); // 187
    	INSTANCE.add(new Integer(188),_Arrays.g("")); // 188
    	INSTANCE.add(new Integer(189),_String.g("")); // 189
    	INSTANCE.add(new Integer(190),_Arrays.g("")); // 190
    	INSTANCE.add(new Integer(191),_String.g("")); // 191
    	INSTANCE.add(new Integer(192),_Arrays.g("")); // 192
    	INSTANCE.add(new Integer(193),_String.g("")); // 193
    	INSTANCE.add(new Integer(194),_Arrays.g("")); // 194
    	INSTANCE.add(new Integer(195),_String.g("")); // 195
    	INSTANCE.add(new Integer(196),_Arrays.g("")); // 196
    	INSTANCE.add(new Integer(197),_String.g("")); // 197
    	INSTANCE.add(new Integer(198),_Arrays.g("")); // 198
    	INSTANCE.add(new Integer(199),_String.g("")); // 199
    	INSTANCE.add(new Integer(200),_Arrays.g("")); // 200
    	INSTANCE.add(new Integer(201),_String.g("")); // 201
    	INSTANCE.add(new Integer(202),_Arrays.g("")); // 202
    	INSTANCE.add(new Integer(203),_String.g("")); // 203
    	INSTANCE.add(new Integer(204),_Arrays.g("")); // 204
    	INSTANCE.add(new Integer(205),_String.g("")); // 205
    	INSTANCE.add(new Integer(206),_Arrays.g("")); // 206
    	INSTANCE.add(new Integer(207),_String.g("")); // 207
    	INSTANCE.add(new Integer(208),_Arrays.g("")); // 208
    	INSTANCE.add(new Integer(209),_String.g("")); // 209
    	INSTANCE.add(new Integer(210),_Arrays.g("")); // 210
    	INSTANCE.add(new Integer(211),_String.g("")); // 211
    	INSTANCE.add(new Integer(212),_Arrays.g("")); // 212
    	INSTANCE.add(new Integer(213),_String.g("")); // 213
    	INSTANCE.add(new Integer(214),_Arrays.g("")); // 214
    	INSTANCE.add(new Integer(215),_String.g("")); // 215
    	INSTANCE.add(new Integer(216),_Arrays.g("")); // 216
    	INSTANCE.add(new Integer(217),_String.g("")); // 217
    	INSTANCE.add(new Integer(218),_Arrays.g("")); // 218
    	INSTANCE.add(new Integer(219),_String.g("")); // 219
    	INSTANCE.add(new Integer(220),_Arrays.g("")); // 220
    	INSTANCE.add(new Integer(221),_String.g("")); // 221
    	INSTANCE.add(new Integer(222),_Arrays.g("")); // 222
    	INSTANCE.add(new Integer(223),_String.g("")); // 223
    	INSTANCE.add(new Integer(224),_Arrays.g("")); // 224
    	INSTANCE.add(new Integer(225),_String.g("")); // 225
    	INSTANCE.add(new Integer(226),_Arrays.g("")); // 226
    	INSTANCE.add(new Integer(227),_String.g("")); // 227
    	INSTANCE.add(new Integer(228),_Arrays.g("")); // 228
    }


    /**
     * Private, so code outside this class cannot create another instance. super() runs
     * SidNameMap's no-argument constructor before any add call.
     */
    private StandardGlyphNames()
    {
        super();
    }


    /**
     * Returns the same INSTANCE on every call rather than a new object, so all callers share its
     * entries.
     */
    static public StandardGlyphNames newInstance()
    {
        return INSTANCE;
    }
}
