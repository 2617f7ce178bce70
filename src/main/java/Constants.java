/**
 * Holds shared integer constants that any class implementing this interface can use by their bare
 * names. Most of them come in runs of consecutive values from 0, with 7 KIND, 6 SIDE, 12 FILE, 3
 * FLAG, 25 RANK and 41 PIECE values. BANK_COUNT and BANK_SIZES give the number of banks and the
 * size of each bank, and Resources uses them to build its ResourceBank. The three LOCALE arrays
 * are parallel and share one index. Entry i pairs a language code with a text bank id and a
 * resource id. Resources.initLocale falls back to entry 0 when no code matches.
 */
public interface Constants {

  public static final int KIND_0 = 0x0000;

  public static final int KIND_1 = 0x0001;

  public static final int KIND_2 = 0x0002;

  public static final int KIND_3 = 0x0003;

  public static final int KIND_4 = 0x0004;

  public static final int KIND_5 = 0x0005;

  public static final int KIND_6 = 0x0006;

  public static final int SIDE_0 = 0x0000;

  public static final int SIDE_1 = 0x0001;

  public static final int SIDE_2 = 0x0002;

  public static final int SIDE_3 = 0x0003;

  public static final int SIDE_4 = 0x0004;

  public static final int SIDE_5 = 0x0005;

  public static final int FILE_0 = 0x0000;

  public static final int FILE_1 = 0x0001;

  public static final int FILE_2 = 0x0002;

  public static final int FILE_3 = 0x0003;

  public static final int FILE_4 = 0x0004;

  public static final int FILE_5 = 0x0005;

  public static final int FILE_6 = 0x0006;

  public static final int FILE_7 = 0x0007;

  public static final int FILE_8 = 0x0008;

  public static final int FILE_9 = 0x0009;

  public static final int FILE_10 = 0x000A;

  public static final int FILE_11 = 0x000B;

  public static final int FLAG_0 = 0x0000;

  public static final int FLAG_1 = 0x0001;

  public static final int FLAG_2 = 0x0002;

  public static final int RANK_0 = 0x0000;

  public static final int RANK_1 = 0x0001;

  public static final int RANK_2 = 0x0002;

  public static final int RANK_3 = 0x0003;

  public static final int RANK_4 = 0x0004;

  public static final int RANK_5 = 0x0005;

  public static final int RANK_6 = 0x0006;

  public static final int RANK_7 = 0x0007;

  public static final int RANK_8 = 0x0008;

  public static final int RANK_9 = 0x0009;

  public static final int RANK_10 = 0x000A;

  public static final int RANK_11 = 0x000B;

  public static final int RANK_12 = 0x000C;

  public static final int RANK_13 = 0x000D;

  public static final int RANK_14 = 0x000E;

  public static final int RANK_15 = 0x000F;

  public static final int RANK_16 = 0x0010;

  public static final int RANK_17 = 0x0011;

  public static final int RANK_18 = 0x0012;

  public static final int RANK_19 = 0x0013;

  public static final int RANK_20 = 0x0014;

  public static final int RANK_21 = 0x0015;

  public static final int RANK_22 = 0x0016;

  public static final int RANK_23 = 0x0017;

  public static final int RANK_24 = 0x0018;

  public static final int PIECE_0 = 0x0000;

  public static final int PIECE_1 = 0x0001;

  public static final int PIECE_2 = 0x0002;

  public static final int PIECE_3 = 0x0003;

  public static final int PIECE_4 = 0x0004;

  public static final int PIECE_5 = 0x0005;

  public static final int PIECE_6 = 0x0006;

  public static final int PIECE_7 = 0x0007;

  public static final int PIECE_8 = 0x0008;

  public static final int PIECE_9 = 0x0009;

  public static final int PIECE_10 = 0x000A;

  public static final int PIECE_11 = 0x000B;

  public static final int PIECE_12 = 0x000C;

  public static final int PIECE_13 = 0x000D;

  public static final int PIECE_14 = 0x000E;

  public static final int PIECE_15 = 0x000F;

  public static final int PIECE_16 = 0x0010;

  public static final int PIECE_17 = 0x0011;

  public static final int PIECE_18 = 0x0012;

  public static final int PIECE_19 = 0x0013;

  public static final int PIECE_20 = 0x0014;

  public static final int PIECE_21 = 0x0015;

  public static final int PIECE_22 = 0x0016;

  public static final int PIECE_23 = 0x0017;

  public static final int PIECE_24 = 0x0018;

  public static final int PIECE_25 = 0x0019;

  public static final int PIECE_26 = 0x001A;

  public static final int PIECE_27 = 0x001B;

  public static final int PIECE_28 = 0x001C;

  public static final int PIECE_29 = 0x001D;

  public static final int PIECE_30 = 0x001E;

  public static final int PIECE_31 = 0x001F;

  public static final int PIECE_32 = 0x0020;

  public static final int PIECE_33 = 0x0021;

  public static final int PIECE_34 = 0x0022;

  public static final int PIECE_35 = 0x0023;

  public static final int PIECE_36 = 0x0024;

  public static final int PIECE_37 = 0x0025;

  public static final int PIECE_38 = 0x0026;

  public static final int PIECE_39 = 0x0027;

  public static final int PIECE_40 = 0x0028;

  public static final int BANK_COUNT = 0x0007;

  public static final int[] BANK_SIZES = { 6, 6, 12, 3, 25, 41, 41 };

  public static final String[] LOCALE_CODES = { "en", "de" };

  public static final int[] LOCALE_TEXT_IDS = { 6, 5 };

  public static final int[] LOCALE_RESOURCE_IDS = { 3, 2 };
}
