/*
 * Builds a single SidNameMap when the class loads and fills it with integer keys, each paired with
 * a value from FontFactory.decode or FontPropertyInfo.decode. Every caller of newInstance gets
 * that one object. The private constructor keeps other code from making a second registry, so all
 * callers share the same entries. Because the adds run inside class initialization, the map is
 * complete before any code outside this class can reach it.
 */
package com.brinemex.xtremefontengine;

class FontRegistry extends SidNameMap
{
    /**
     * Must stay above the static block. Static initializers run in source order, so INSTANCE is
     * assigned before the adds run; moving the block above this line would make every add throw a
     * NullPointerException.
     */
    private static final FontRegistry INSTANCE = new FontRegistry();

    // Fills the shared instance once, when the class is loaded.
    static
    {
       // Any exception thrown by a decode call here aborts class initialization. FontRegistry then
       // fails with ExceptionInInitializerError on first use and with NoClassDefFoundError on
       // later uses.
       INSTANCE.add(new Integer(1), FontFactory.decode(""));
       // The calls alternate: FontFactory.decode on the first line and every second line after it,
       // FontPropertyInfo.decode on the rest, giving 43 of each. The keys rise and each appears
       // once.
       INSTANCE.add(new Integer(13), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(14), FontFactory.decode(""));
       INSTANCE.add(new Integer(15), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(27), FontFactory.decode(""));
       INSTANCE.add(new Integer(28), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(99), FontFactory.decode(""));
       INSTANCE.add(new Integer(109), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(110), FontFactory.decode(""));
       INSTANCE.add(new Integer(150), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(155), FontFactory.decode(""));
       INSTANCE.add(new Integer(158), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(163), FontFactory.decode(""));
       INSTANCE.add(new Integer(164), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(169), FontFactory.decode(""));
       INSTANCE.add(new Integer(231), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(232), FontFactory.decode(""));
       INSTANCE.add(new Integer(235), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(236), FontFactory.decode(""));
       INSTANCE.add(new Integer(237), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(238), FontFactory.decode(""));
       INSTANCE.add(new Integer(239), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(240), FontFactory.decode(""));
       INSTANCE.add(new Integer(241), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(242), FontFactory.decode(""));
       INSTANCE.add(new Integer(243), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(244), FontFactory.decode(""));
       INSTANCE.add(new Integer(245), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(246), FontFactory.decode(""));
       INSTANCE.add(new Integer(247), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(248), FontFactory.decode(""));
       INSTANCE.add(new Integer(249), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(250), FontFactory.decode(""));
       INSTANCE.add(new Integer(251), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(253), FontFactory.decode(""));
       INSTANCE.add(new Integer(254), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(255), FontFactory.decode(""));
       INSTANCE.add(new Integer(256), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(257), FontFactory.decode(""));
       INSTANCE.add(new Integer(258), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(259), FontFactory.decode(""));
       INSTANCE.add(new Integer(260), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(261), FontFactory.decode(""));
       INSTANCE.add(new Integer(262), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(263), FontFactory.decode(""));
       INSTANCE.add(new Integer(264), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(265), FontFactory.decode(""));
       INSTANCE.add(new Integer(266), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(267), FontFactory.decode(""));
       INSTANCE.add(new Integer(268), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(269), FontFactory.decode(""));
       INSTANCE.add(new Integer(270), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(272), FontFactory.decode(""));
       INSTANCE.add(new Integer(300), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(301), FontFactory.decode(""));
       INSTANCE.add(new Integer(302), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(305), FontFactory.decode(""));
       INSTANCE.add(new Integer(314), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(315), FontFactory.decode(""));
       INSTANCE.add(new Integer(320), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(321), FontFactory.decode(""));
       INSTANCE.add(new Integer(322), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(323), FontFactory.decode(""));
       INSTANCE.add(new Integer(324), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(325), FontFactory.decode(""));
       INSTANCE.add(new Integer(326), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(327), FontFactory.decode(""));
       INSTANCE.add(new Integer(328), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(329), FontFactory.decode(""));
       INSTANCE.add(new Integer(330), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(331), FontFactory.decode(""));
       INSTANCE.add(new Integer(332), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(333), FontFactory.decode(""));
       INSTANCE.add(new Integer(334), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(335), FontFactory.decode(""));
       INSTANCE.add(new Integer(336), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(337), FontFactory.decode(""));
       INSTANCE.add(new Integer(338), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(339), FontFactory.decode(""));
       INSTANCE.add(new Integer(340), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(341), FontFactory.decode(""));
       INSTANCE.add(new Integer(342), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(343), FontFactory.decode(""));
       INSTANCE.add(new Integer(344), FontPropertyInfo.decode(""));
       INSTANCE.add(new Integer(345), FontFactory.decode(""));
       // This is the last add. The keys are not contiguous, so a number between listed keys, such
       // as 2 or 271, has no entry added by this block.
       INSTANCE.add(new Integer(346), FontPropertyInfo.decode(""));
    }
  
    /**
     * Private and empty, so the only instance is the one created in the INSTANCE initializer.
     */
    private FontRegistry()
    {
    }
    
    /**
     * No new object is made here. Every call returns the same INSTANCE, so entries any caller adds
     * are seen by all other callers.
     */
    public static FontRegistry newInstance()
    {
        return INSTANCE;
    }
    
}
