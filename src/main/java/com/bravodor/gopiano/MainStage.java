package com.bravodor.gopiano;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * This OpenGL surface installs its own renderer and draws only on demand. Its fields hold the
 * keyboard, song, touch and effect state.
 */
public class MainStage extends GLSurfaceView {
    // input code
    static final int KEY_NORMAL = 0;
    static final int KEY_PRESS = 1;
    static final int KEY_RED = 2;
    // Package name
    String package_name = "com.bravodor.gopiano";
    // Random
    Random rand = new Random();
    // Timer
    CountDownTimer countDownTimer = null;
    boolean timer_is_running = false;
    long millisUntilFinishedLast;
    int timer_1s = 0;
    // Sound
    static final int MAX_NUMBER_SOUND = 512;
    SoundPool soundPool;
    /**
     * soundPoolID and soundKey are parallel arrays with room for MAX_NUMBER_SOUND entries.
     * number_sound counts the slots in use, starting at 0.
     */
    int[] soundPoolID = new int[MAX_NUMBER_SOUND];
    String[] soundKey = new String[MAX_NUMBER_SOUND];
    int number_sound = 0;
    int last_sound_id = -9999;
    // Setting
    final static int LANG = 0;
    // Screen
    int screenWidth, screenHeight;
    // Canvas
    float screenScaleWidth, screenScaleHeight;
    // Song
    boolean isPlayingSong = false;
    int song_select = 0;
    int song_index_red;
    String[] song_name_abc_en;
    String[] song_name_search;
    int song_time_current;
    int song_time_length;
    int song_time_played;
    // Hand
    boolean hand = false;
    int hand_last_time = 9999;
    // Key Press
    class STouch {
        public int id;
        public int key_press;
        public float x_press;
        public float y_press;
        public int time_from_move; // time from last movement
    }
    /**
     * Each of these arrays has 10 slots, one per concurrent touch. STouch elements are null until
     * they are created.
     */
    STouch[] touch = new STouch[10];
    int[] key_press = new int[10];
    int[] key_red = new int[10];
    // Options
    final static int OP_INSTRUMENT_A_PIANO = 0;
    final static int OP_INSTRUMENT_E_PIANO = 1;
    final static int OP_INSTRUMENT_A_GUITAR = 2;
    final static int OP_INSTRUMENT_E_GUITAR = 3;
    final static int OP_INSTRUMENT_ORGAN = 4;
    final static int OP_INSTRUMENT_TRUMPET = 5;
    final static int OP_INSTRUMENT_VIOLIN = 6;
    final static int OP_INSTRUMENT_XYLOPHONE = 7;
    int op_instrument = OP_INSTRUMENT_A_PIANO;

    final static int OP_KEYBOARD_ONE = 0;
    final static int OP_KEYBOARD_FALL = 1;
    final static int OP_KEYBOARD_NOTE = 2;
    final static int OP_KEYBOARD_TWO = 3;
    final static int OP_KEYBOARD_MIRROR = 4;
    int op_keyboard = OP_KEYBOARD_FALL;

    int op_number_of_keys = 14;
    final static int OP_LABEL_NONE = 0;
    final static int OP_LABEL_CDE = 1;
    final static int OP_LABEL_DOREMI = 2;
    int op_label = OP_LABEL_CDE;
    final static int OP_COLOR_COLOR = 0;
    final static int OP_COLOR_WHITE = 1;
    int op_color = OP_COLOR_WHITE;

    int keyboard1_pos = 0 + 10;
    int keyboard2_pos = 11 + 10;
    
    /**
     * Note codes run from 1 (DO1) to 60 (SI5): five octaves of 12 semitones, with the "t" names
     * one semitone above. Code 0 is left free, and key_black uses it to mark a gap where no black
     * key lies, as between mi and fa or between si and do. A code n lines up with note_name[n -
     * 1], so DO1 = 1 gives "do1".
     */
    final static int DO1 = 0+1;
    final static int DO1t = 1+1;
    final static int RE1 = 2+1;
    final static int RE1t = 3+1;
    final static int MI1 = 4+1;
    final static int FA1 = 5+1;
    final static int FA1t = 6+1;
    final static int SO1 = 7+1;
    final static int SO1t = 8+1;
    final static int LA1 = 9+1;
    final static int LA1t = 10+1;
    final static int SI1 = 11+1;
    
    final static int DO2 = 12+1;
    final static int DO2t = 13+1;
    final static int RE2 = 14+1;
    final static int RE2t = 15+1;
    final static int MI2 = 16+1;
    final static int FA2 = 17+1;
    final static int FA2t = 18+1;
    final static int SO2 = 19+1;
    final static int SO2t = 20+1;
    final static int LA2 = 21+1;
    final static int LA2t = 22+1;
    final static int SI2 = 23+1;
    
    final static int DO3 = 24+1;
    final static int DO3t = 25+1;
    final static int RE3 = 26+1;
    final static int RE3t = 27+1;
    final static int MI3 = 28+1;
    final static int FA3 = 29+1;
    final static int FA3t = 30+1;
    final static int SO3 = 31+1;
    final static int SO3t = 32+1;
    final static int LA3 = 33+1;
    final static int LA3t = 34+1;
    final static int SI3 = 35+1;
    
    final static int DO4 = 36+1;
    final static int DO4t = 37+1;
    final static int RE4 = 38+1;
    final static int RE4t = 39+1;
    final static int MI4 = 40+1;
    final static int FA4 = 41+1;
    final static int FA4t = 42+1;
    final static int SO4 = 43+1;
    final static int SO4t = 44+1;
    final static int LA4 = 45+1;
    final static int LA4t = 46+1;
    final static int SI4 = 47+1;
    
    final static int DO5 = 48+1;
    final static int DO5t = 49+1;
    final static int RE5 = 50+1;
    final static int RE5t = 51+1;
    final static int MI5 = 52+1;
    final static int FA5 = 53+1;
    final static int FA5t = 54+1;
    final static int SO5 = 55+1;
    final static int SO5t = 56+1;
    final static int LA5 = 57+1;
    final static int LA5t = 58+1;
    final static int SI5 = 59+1;
    
    // Popup
    int popup = 0;
    boolean popup_keyboard_input = false;
    /**
     * The three status values are 1, 0 and 2. They only need to be distinct from each other.
     */
    final static int KEYBOARD_INPUT_STATUS_LOWER = 0+1;
    final static int KEYBOARD_INPUT_STATUS_UPPER_FIRST = 0;
    final static int KEYBOARD_INPUT_STATUS_UPPER = 2;
    int keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER;
    /**
     * Both strings are 39 characters long and aligned by position, so one index picks the same key
     * in either case. Any edit must be made to both strings.
     */
    final static String STRING_LOWER = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    final static String STRING_UPPER = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
    String keyboard_input_text = "";
    float keyboard_input_y = 720;
    int keyboard_input_key_select = -1;
    
    // Let Load Image To Device
    String[] image_name = {
        "bh","bh2","bs","bsl","d1","d2","d3","d4","dg","dh","f","fb",
        "fl1","fl2","fl3","fl4","fl5","i_k1","i_k2","i_k3","i_km1","i_km2","i_km3","i_km4","i_km5",
        "k1w1","k1w1s","k1w2","k1w2s","k1w3","k1w3s","k1w4","k1w4s","k1w5","k1w5s","k1w6","k1w6s","k1w7","k1w7s","k2w","k2ws",
        "kb","kbr","kbs","kbw","ksc","ksw",
        "l1a1","l1a2","l1a3","l1a4","l1a5","l1b1","l1b2","l1b3","l1b4","l1b5",
        "l1c1","l1c2","l1c3","l1c4","l1c5","l1d1","l1d2","l1d3","l1d4","l1d5",
        "l1e1","l1e2","l1e3","l1e4","l1e5","l1f1","l1f2","l1f3","l1f4","l1f5",
        "l1g1","l1g2","l1g3","l1g4","l1g5",
        "l2a1","l2a2","l2a3","l2a4","l2a5","l2b1","l2b2","l2b3","l2b4","l2b5",
        "l2c1","l2c2","l2c3","l2c4","l2c5","l2d1","l2d2","l2d3","l2d4","l2d5",
        "l2e1","l2e2","l2e3","l2e4","l2e5","l2f1","l2f2","l2f3","l2f4","l2f5",
        "l2g1","l2g2","l2g3","l2g4","l2g5",
        "l3a1","l3a2","l3a3","l3a4","l3a5","l3b1","l3b2","l3b3","l3b4","l3b5",
        "l3c1","l3c2","l3c3","l3c4","l3c5","l3d1","l3d2","l3d3","l3d4","l3d5",
        "l3e1","l3e2","l3e3","l3e4","l3e5","l3f1","l3f2","l3f3","l3f4","l3f5",
        "l3g1","l3g2","l3g3","l3g4","l3g5",
        "l4a","l4b","l4c","l4d","l4e","l4f","l4g",
        "n0","n1","n2","n3","n4","n5","n6","n7","n8","n9",
        "n_line","n_note","n_staff","n_t",
        "opc1","opc2","opi1","opi2","opi3","opi4","opi5","opi6","opi7","opi8",
        "opk1","opk2","opk3","opk4","opk5","opl1","opl2","opl3",
        "p1","p2","p3","sm","st","st_b","st2","st2_b","st3","t"
    };
    /**
     * Both arrays take their length from image_name, so adding a name grows them too. They stay
     * parallel to it by index, and Texture slots start as null.
     */
    Texture[] image = new Texture[image_name.length];
    boolean[] image_need_load = new boolean[image_name.length];
    // Note Fly
    static final int NUMBER_NOTE_FLY = 64;
    class SNoteFly {
        int note;
        float x;
        float y;
        boolean note_fly_reverse;
    }
    /**
     * The queue_note_fly_in and queue_note_fly_out indices both start at 0. Each slot is null
     * until an SNoteFly is stored in it.
     */
    SNoteFly[] queue_note_fly = new SNoteFly[NUMBER_NOTE_FLY];
    int queue_note_fly_in = 0;
    int queue_note_fly_out = 0;
    int last_note_fly_time = 0;
    boolean last_note_fly_reverse = true;
    // Fall Up
    class SFallUp {
        int note;
        float y1;
        float y2;
        boolean key_up;
    }
    final static int FALL_UP_LENGTH = 32;
    /**
     * fall_up_start and fall_up_end both start at 0, and the slots are null until filled.
     */
    SFallUp[] FallUp = new SFallUp[FALL_UP_LENGTH];
    int fall_up_start = 0;
    int fall_up_end = 0;
    // Star
    class SStar {
        float x;
        float y;
        int star_id;
        int size;
    }
    final static int STAR_LENGTH = 16;
    SStar[] Star = new SStar[STAR_LENGTH];
    private FloatBuffer vertexBuffer;
    // Note Name
    String[] note_name = new String[]{
        "do1","do1t","re1","re1t","mi1","fa1","fa1t","so1","so1t","la1","la1t","si1",
        "do2","do2t","re2","re2t","mi2","fa2","fa2t","so2","so2t","la2","la2t","si2",
        "do3","do3t","re3","re3t","mi3","fa3","fa3t","so3","so3t","la3","la3t","si3",
        "do4","do4t","re4","re4t","mi4","fa4","fa4t","so4","so4t","la4","la4t","si4",
        "do5","do5t","re5","re5t","mi5","fa5","fa5t","so5","so5t","la5","la5t","si5"
    };
    /**
     * There are 60 entries indexed by note code minus one. An entry is true exactly where
     * note_name ends in "t", five per octave.
     */
    final static boolean[] NOTE_THANG = new boolean[]{
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false,
        false, true, false, true, false, false,
        true, false, true, false, true, false
    };
    /**
     * There are 60 entries, indexed the same way as note_name. Keep the length at 60 if notes are
     * added or removed.
     */
    final static int NOTE_NUMBER_EXT_LINE_ADD[] = new int[]{
        -1, -1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, -1,
        -1, -1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, -1,
        -1, -1, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 1, 1, 1,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 1, 1, 1
    };
    // Note_fly_pos_y
    final static int NOTE_FLY_POS_Y[] = new int[]{
        238, 238, 223, 223, 208, 193,
        193, 178, 178, 163, 163, 253,
        238, 238, 223, 223, 208, 193,
        193, 178, 178, 163, 163, 253,
        238, 238, 223, 223, 208, 193,
        193, 178, 178, 163, 163, 148,
        
        207, 207, 192, 192, 177, 162,
        162, 147, 147, 132, 132, 117,
        207, 207, 192, 192, 177, 162,
        162, 147, 147, 132, 132, 117
    };
    // Key Black
    int[] key_black = new int[]{
        0, 1+1, 3+1, 0, 6+1, 8+1,
        10+1, 0, 13+1, 15+1, 0, 18+1,
        20+1, 22+1, 0, 25+1, 27+1, 0,
        30+1, 32+1, 34+1, 0, 37+1, 39+1,
        0, 42+1, 44+1, 46+1, 0, 49+1,
        51+1, 0, 54+1, 56+1, 58+1, 0
    };
    // Key White
    int[] key_white = new int[]{
        0+1, 2+1, 4+1,
        5+1, 7+1, 9+1, 11+1,
        12+1, 14+1, 16+1,
        17+1, 19+1, 21+1, 23+1,
        24+1, 26+1, 28+1,
        29+1, 31+1, 33+1, 35+1,
        36+1, 38+1, 40+1,
        41+1, 43+1, 45+1, 47+1,
        48+1, 50+1, 52+1,
        53+1, 55+1, 57+1, 59+1,
        0
    };
    /**
     * There are 35 labels, seven per octave from c to b, one for each nonzero entry of key_white
     * in the same order.
     */
    String[] key_white_label1 = new String[]{
        "l1c1","l1d1","l1e1","l1f1","l1g1","l1a1","l1b1",
        "l1c2","l1d2","l1e2","l1f2","l1g2","l1a2","l1b2",
        "l1c3","l1d3","l1e3","l1f3","l1g3","l1a3","l1b3",
        "l1c4","l1d4","l1e4","l1f4","l1g4","l1a4","l1b4",
        "l1c5","l1d5","l1e5","l1f5","l1g5","l1a5","l1b5"
    };
    String[] key_white_label2 = new String[]{
        "l2c1","l2d1","l2e1","l2f1","l2g1","l2a1","l2b1",
        "l2c2","l2d2","l2e2","l2f2","l2g2","l2a2","l2b2",
        "l2c3","l2d3","l2e3","l2f3","l2g3","l2a3","l2b3",
        "l2c4","l2d4","l2e4","l2f4","l2g4","l2a4","l2b4",
        "l2c5","l2d5","l2e5","l2f5","l2g5","l2a5","l2b5"
    };
    String[] key_white_label3 = new String[]{
        "l3c1","l3d1","l3e1","l3f1","l3g1","l3a1","l3b1",
        "l3c2","l3d2","l3e2","l3f2","l3g2","l3a2","l3b2",
        "l3c3","l3d3","l3e3","l3f3","l3g3","l3a3","l3b3",
        "l3c4","l3d4","l3e4","l3f4","l3g4","l3a4","l3b4",
        "l3c5","l3d5","l3e5","l3f5","l3g5","l3a5","l3b5"
    };
    /**
     * This set has only one octave of seven labels, with no octave digit.
     */
    String[] key_white_label4 = new String[]{
        "l4c","l4d","l4e","l4f","l4g","l4a","l4b"
    };
    // Song Name
    int song_name_time_out = 0;
    int song_page_all = 0;
    /**
     * Every bitmap is allocated when the view is constructed. ARGB_8888 uses 4 bytes per pixel, so
     * this one takes 892 * 480 * 4 = 1,712,640 bytes.
     */
    Bitmap bitmap_song_list = Bitmap.createBitmap(892, 480, Bitmap.Config.ARGB_8888);
    /**
     * Each refresh flag starts true, so its bitmap is marked as needing content before anything
     * has been drawn into it.
     */
    boolean refresh_bitmap_song_list = true;
    Bitmap bitmap_song_name_top = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_top = true;
    Bitmap bitmap_song_name_complete = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_complete = true;
    Bitmap bitmap_search = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_search = true;
    // Song Name
    String[] song_name = {
        "12 Days Of Christmas","1812 Overture","24th Street Rag","A La Nanita Nana","A Whole New World","Agent In Egypt","Ainsi Font Font Font","Alabama","Alouette","American Patrol",
        "Atirei O Pau No Gato","Au Claire De La Lune","Ba Ba Vita Lamm","Baa Baa Black Sheep","Baby Shark","Bahay Kubo","Banana Man","Bells In The Snow","Bingo","Bobby Shafto",
        "Bye Baby Bunting","Camptown Races","Can Can","Canon In D","Carol Of The Bells","Children's Chorus","Christmas Concerto","Coming Round The Mountain","Cool Blues","Crocodile",
        "Daddy Wouldn't Buy Me A Bow...","Daisy Bell","Danny Boy","Dark Wood","Despacito","Diddle Diddle Dumpling","Dodi Li","Dr Mario","DuckTales","Early One Morning",
        "Ein Mannlein Steht Im Walde","Eine Kleine Nachtmusik","For He's A Jolly Good Fellow","Forever","Freight Train Boogie","Frere Jacques","Frog Round","Fur Elise","Furusato","German Dance",
        "Girls And Boys Come Out To Play","Goosey Goosey Gander","Halloween Night","Happy Birthday To You","Happy New Year","Heads Shoulders Knees And Toes","Here We Go Looby Loo","Here We Go Round The Mulberry Bush","Hey Diddle Diddle","Hickory Dickory Dock",
        "Hot Cross Buns","How Far I'll Go","Huachito Torito","Humpty Dumpty","Hush Little Baby","I Had A Little Nut Tree","I'm A Little Teapot","If You're Happy And You Know It","In The Hall Of The Mountain King","Itsy Bitsy Spider",
        "Jack And Jill","Jingle Bells","Johnny Todd","Joy To The World","Kangaroo","Kill This Love","Kiss The Rain","L'abe Igi Orombo","Largo From The New World Symphony","Lavender's Blue",
        "Let It Go","Lilliburlero","Little Bo Peep","Little Brown Jug","Little Jack Horner","Little Miss Muffet","London Bridge Is Falling Down","London's Burning","Long Long Ago","Mary Had A Little Lamb",
        "Mary, Mary, Quite Contrary","Mattachins","Mean Streets At Midnight","Merrily We Roll Along","Mexican Hat Dance","Minuet","Monkeys","Moonlight Sonata","My Grandfather's Clock","O Christmas Tree",
        "O Holy Night","Ode To Joy","Oh Dear What Can the Matter Be","Oh Mama I Love The...","Old MacDonald Had A Farm","One Two Three Four Five","Oogway Ascends","Oranges And Lemons","Parkgate High","Pat A Cake",
        "Pen Pineapple Apple Pen","Pirates Of The Aegean","Polly Put The Kettle On","Pop Goes The Weasel","Rain Rain Go Away","Rainy Day","Reggae Masta","Ride A Cock Horse","Ring A Ring O' Roses","Rock A Bye Baby",
        "Row Row Row Your Boat","Rub A Dub Dub","Scarborough Fair","Scaring Cats","See Saw Margery Daw","Silent Night","Sing A Song Of Sixpence","Song From A Secret Garden","Stupid Monsters","Submarine Warfare",
        "Super Mario","Swing Low Sweet Chariot","Telephone","Ten Green Bottles","Ten In The Bed","Ten Little Indians","The Farmer's In His Den","The Final Countdown","The First Noel","The Godfather",
        "The Grand Old Duke Of York","The Moaner","The Muffin Man","The North Wind Doth Blow","The Postman","The Rock Island Line","The Skater's Waltz","The Skye Boat Song","The Sound Of Silence","The Swan From Carnival Of The...",
        "The Teddy Bears' Picnic","The Wheels On The Bus","There Was A Crooked Man","This Charming Snake","This Old Man","Three Blind Mice","Three Craws","Thumping Blues","Tom Tom The Piper's Son","Trumpet Call",
        "Tu Ca Nun Chiagne","Turkish March","Twinkle Twinkle Little Star","Waltzing Matilda","Waltz In A Minor - Chopin","Waves Of The Danube","We Wish You A Merry Christmas","Wedding March","Wee Willie Winkie","When Johnny Comes Marching Home",
        "When The Saints Go Marching In","William Tell Overture","Yankee Doodle","Yesterday","Young Person's Guide To The Orch...","Wonderful Tonight"
    };
    int song_name_search_length = 0;
    // Song
    int[][] song = new int[song_name.length][];
    // star
    int[] star = new int[song_name.length];
    int[] star_back = new int[song_name.length];
    int time_key_red_wait = 0;
    int number_key_red_pass = 0;
    int number_key_red_fail = 0;
    int complete_star = 0;
    int count_star = 0;
    int timer_show_star = 0;
    String[] image_fall = {"fl1","fl2","fl3","fl4","fl5"};
    static final int NUMBER_FALL = 24;
    class SFall {
        public float x;
        public float y;
        public float vx;
        public float vy;
        public int id;
        public float angle;
        public float vangle;
        public float percent;
    }
    /**
     * The length 24 equals NUMBER_FALL. Keep the two numbers equal when changing either one.
     */
    SFall[] fall = new SFall[24];
    class SStarFail {
        public int note;
        public int time_out;
    }
    /**
     * There are 10 slots, the same count as the touch arrays.
     */
    SStarFail[] star_fail = new SStarFail[10];
    Context context;

    public MainStage(Context context_canvas, AttributeSet attributeSet){
        super(context_canvas, attributeSet);
        context = context_canvas;
        // The chooser must be set before setRenderer, which GLSurfaceView requires. It asks for 8
        // bits each of red, green, blue and alpha, with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setRenderer(new MyRenderer());
        // This must come after setRenderer. In this mode a frame is drawn only when requestRender
        // is called, not in a continuous loop.
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // The buffer holds 4 vertices of 3 floats at 4 bytes each: 4 * 4 * 3 = 48 bytes. It is
        // allocated direct so OpenGL can read it outside the Java heap.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 4 * 3);
        // OpenGL reads the raw bytes in the device's own byte order. Java buffers default to
        // big-endian, so without this line the coordinates would be garbled on little-endian
        // devices.
        byteBuffer.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuffer.asFloatBuffer();
        // This is a unit square centred on the origin. The order bottom-left, bottom-right,
        // top-left, top-right is the one that forms the square when drawn as a triangle strip.
        float[] vertex = new float[]{
            -0.5f, -0.5f, 0f, // bottom left
            0.5f, -0.5f, 0f, // bottom right
            -0.5f, 0.5f, 0f, // top left
            0.5f, 0.5f, 0f, // top right
        };
        vertexBuffer.put(vertex);
        // After the put, the position sits at 12. It is rewound so reads start at the first
        // vertex.
        vertexBuffer.position(0);

        // Songs are loaded first, then the remaining values are set, and only then is the timer
        // started.
        LoadSong();
        InitValue();
        TimerRun();
    }
}
