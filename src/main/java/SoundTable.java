/**
 * Building an instance turns ten hex strings into byte arrays with SoundPlayer.parseHex and stores
 * them in the static sounds table, so index 0 to 9 selects a tone in the order listed. The table
 * is shared by every instance, and each construction replaces it. The array is only assigned after
 * all ten parses succeed, so a failing parse never leaves a partial table. It goes to the catch,
 * prints a message and leaves sounds as it was, which is null if no earlier construction
 * succeeded.
 */
public final class SoundTable {
    
    public static byte [][] sounds;

    public SoundTable()
    {
        try
        {
            byte [] firstTone = SoundPlayer.parseHex("024A3A7125B9D1C9BD91D58DD1A5BDB80400871ACAEA2D1490A289452428A2D1490A28DB12418A2EC490628BB12418A28C490628B112418A2D1490A289452428A2D1490A2C9312418B22C490428DC12420A370490828DC0DC0DB0000");
            byte [] secondTone = SoundPlayer.parseHex("024A3A610DBDB9D1A5B9D59404004518CAE6D8A2702B02D02CC2D02CC30C28C23027029028C29028C2CC26C27022C49B81B61B8289B0A408B126986D8000");
            byte [] thirdTone = SoundPlayer.parseHex("024A3A594D95B1958DD004000D28CAEB22C22800");
            byte [] fourthTone = SoundPlayer.parseHex("024A3A4D5DBDB80400131ACAEA26C26C27027026C000");
            byte [] fifthTone = SoundPlayer.parseHex("024A3A5131BDCDD00400211ACAEA3682CC2E82EC2EC2EC2CC22C25023049B60000");
            byte [] sixthTone = SoundPlayer.parseHex("024A3A5915B991A5B99C0400211ACAEA3682CC2E82EC2EC2EC2CC22C25023049B60000");
            byte [] seventhTone = SoundPlayer.parseHex("024A3A653995E1D13195D995B00400171ECAE5A0620A2702302B02F0310000");
            byte [] eighthTone = SoundPlayer.parseHex("024A3A5541D5B98DA004000920CAE62000");
            byte [] ninthTone = SoundPlayer.parseHex("024A3A512DA58DAC04000920CAE4E000");
            byte [] tenthTone = SoundPlayer.parseHex("024A3A694DD5C195C941BDDD95C804001B20CAE620A2702B02D03102702B0350350000");

            sounds = new byte [][] {firstTone, secondTone, thirdTone, fourthTone, fifthTone, sixthTone, seventhTone, eighthTone, ninthTone, tenthTone};
        }
        catch (Exception e)
        {
            System.out.println("Sound not supported");
        }
    }
}
