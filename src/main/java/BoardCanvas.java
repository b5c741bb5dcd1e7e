import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All screen state lives in fields so the paint callback, the key callbacks and the asset loader
 * read the same values; the static ones (engine, key codes, layout sizes, text caches) are shared
 * by every instance.
 */
public final class BoardCanvas extends Canvas {

    // Game engine reference
    public static GameEngine engine;
    /**
     * Every image, animation file and binary data file in this class is read through this one
     * loader.
     */
    public ResourceLoader resources = new ResourceLoader();

    // Fonts
    public BitmapFont font;
    /**
     * Large font used only for the label on the top banner in drawDialog; asset 87 loads it, and
     * unloading 87 also drops the card cover.
     */
    public BitmapFont bigFont;

    // Animation sprites for each character (24 total)
    public SpriteAnimation[] characterSprites;

    // Slide/scroll animation state
    public byte slideX;
    /**
     * Pixel offsets added to every grid cell while the board slides. drawCardGrid cuts each to two
     * thirds per frame with truncation toward zero, so 30 goes 20, 13, 8, 5, 3, 2, 1, 0; a nonzero
     * value also adds a fourth column or row so the incoming cards are drawn.
     */
    public byte slideY;

    // Card drop and title bounce offsets
    public byte dropOffset;
    /**
     * dropOffset moves the player's card slot and is cut to two thirds per frame by
     * drawPlayerCardSlot; bounceOffset shifts the title down on the main menu and is cut to three
     * fifths per frame by drawMainMenu, so 50 goes 30, 18, 10, 6, 3, 1, 0.
     */
    public byte bounceOffset;

    // Blink counter for the hint label
    public byte hintTimer = 0;

    // Input state
    public static byte pendingKey;
    /**
     * keyPressed stores a mapped key code in pendingKey, which holds -1 when nothing is waiting
     * and is cleared only by consumeKey; lastKey receives the same code but consumeKey leaves it
     * alone, so drawOptionList can still see whether the latest press was 2 or 8 after the key was
     * consumed.
     */
    public static int lastKey;

    // Loading progress (0-10000)
    private static int loadProgress;

    // Images
    public Image logoImage;
    /**
     * Drawn centred on the title, main menu and exit screens; its file name depends on
     * GameEngine.saveVersion.
     */
    public Image titleImage;
    /**
     * Face of a marked card on the board; its width and height also set the grid gaps and the
     * outline drawn around the selected cell, even when that cell shows the cover.
     */
    public Image cardBack;         // fondocarta
    /**
     * Drawn instead of cardBack for cards whose marked flag is false.
     */
    public Image cardCover;        // tapada
    /**
     * Frame of the player's own card slot; its size places the slot just above the footer band.
     */
    public Image cardFrame;        // cartanuestra
    /**
     * Drawn under the opponent icon on the table screens, in the colour opposite to the card back.
     */
    public Image tableImage;       // tablerocpu
    /**
     * Repeated once across the screen just under the banner by drawTableBackground.
     */
    public Image tableTile;        // tilemesa
    /**
     * Centred two pixels below the banner; its height decides where tableImage starts.
     */
    public Image cpuIcon;          // cpu icon
    /**
     * Repeated in a single row from the top edge by drawTileBackground, so only the tile's own
     * height gets covered.
     */
    public Image backgroundTile;   // tilefondo
    /**
     * Repeated over list row 1 when an option list dims it and GameEngine.advancedOpen is false.
     */
    public Image highlightImage;   // alpha
    /**
     * Overlay on the board cell whose character index equals GameEngine.lastTaken while
     * hasLastTaken is set.
     */
    public Image hitImage;         // acierto
    /**
     * Overlay on the player's card when its index equals GameEngine.lastPending while
     * hasLastPending is set.
     */
    public Image cpuHitImage;      // aciertocpu
    /**
     * Top bar in the theme colour; its height sets the header and footer bands, the grid area, the
     * list margin and most text box heights, so nearly every drawer needs it loaded.
     */
    public Image bannerImage;      // bannerarriba
    /**
     * Repeated behind the selected row of an option list and behind the chosen half of a yes/no
     * button row.
     */
    public Image selectionImage;   // tileseleccion
    /**
     * Drawn in the middle of the footer, only during phase 15 and only once asset 10 has loaded
     * it.
     */
    public Image cardIcon;         // tarjetita
    /**
     * Shown on the black screen of phase 31; asset 19 reloads it on every request.
     */
    public Image publisherLogo;

    // Mini icons (blue/red variant)
    public Image miniIconA;
    /**
     * miniIconA is drawn beside the phone counter and miniIconB beside the player counter;
     * loadCardImages swaps which file each gets by theme, and miniIconB's width spaces both pairs.
     */
    public Image miniIconB;

    // Popup dialog images
    public Image popupImage;       // popup.png
    /**
     * popupImage frames highlighted panels and popupAltImage plain ones; popupAltImage is also the
     * fill of the progress bar.
     */
    public Image popupAltImage;    // popup2.png
    /**
     * Frame of the progress bar outline when loaded; popupImage is used in its place when it is
     * not.
     */
    public Image loadingPopup;     // popuploading.png

    // Animation for falling tokens
    public SpriteAnimation cardAnimation;
    // Arrow hint sprite
    public SpriteAnimation arrowSprite;

    // Color theme: true = blue, false = red
    public static boolean blueTheme;

    // Card flip timestamps (one for each of 24 cards)
    public static long[] cardFlipTimes;

    // Text arrays loaded from lang.dat
    public String[] pauseMenuTexts;
    /**
     * These arrays are filled by loadTexts from consecutive '#'-separated groups of lang.dat, in
     * the order that method reads them; paint reads set indexes from them, such as dialogTexts[5]
     * and choiceTexts[0] to [3], so each group needs at least that many entries.
     */
    public String[] yesNoItems;
    public String rulesText;
    public String aboutText;
    public String[] mainMenuItems;
    public String[] difficultyItems;
    public String[] extraItems;
    public String[] optionsItems;
    public String[] endingItems;
    public String backLabel;
    public String[] hintItems;
    public String[] buttonTexts;
    public String[] choiceTexts;
    public String[] tipTexts;
    public String[] rankTexts;
    public String[] dialogTexts;
    public String[] tutorialTexts;
    public String[] recordTexts;
    public String[] nameTexts;
    public String[] gameplayItems;
    public String[] slotItems;
    public String[] quitTexts;
    public String[] exitTexts;
    /**
     * Last group of lang.dat; initCharacters reads entries 0 to 23, so it needs at least 24 names.
     */
    public String[] characterNames;

    // Menu data loaded from menuLang.dat
    public String[][] menuTexts;         // menuTexts[submenuIdx][itemIdx]
    /**
     * The two top-level entries drawListMenu shows when no group is open, read from records 1 and
     * 2 of menuLang.dat.
     */
    public String[] optionLabels;

    // List layout
    public byte scrollOffset;
    /**
     * scrollOffset is the first line shown by scrolling text boxes and is written back from
     * drawTextList; listCursor is the index of the top visible row of the current option list,
     * written back from drawOptionList and set to 0 by resetCursor.
     */
    public byte listCursor;
    /**
     * Layout for in-game lists, set by loadBanner: listMargin is used as the panel's top y and
     * listAvailWidth as its height, so a 30-pixel banner gives a 220-pixel-wide panel at x 10, y
     * 60 that is 320 - 120 = 200 pixels tall.
     */
    public static byte listX;
    public static byte listMargin;
    public static short listWidth;
    public static short listAvailWidth;
    public static byte listSpacing;

    // Scrolling text state
    public static int textScrollPos;
    /**
     * textScrollPos is the first character shown of the selected label, textVisibleChars the
     * number of characters that fit in a list row, and scrollDelay the frame countdown between
     * scroll steps; all three are static, so every list shares one scroll state.
     */
    public static int textVisibleChars;
    public static byte scrollDelay;

    // Cell sizing
    public static byte cellGapX;
    /**
     * cellGapX and cellGapY are the gaps around the three visible card columns and rows, and the
     * half sizes centre character sprites in a cell; all four come from loadCardImages.
     * bannerCenterX and bannerCenterY come from loadBanner and centre banner text.
     */
    public static byte cellGapY;
    public static byte halfCellWidth;
    public static byte halfCellHeight;
    public static short bannerCenterX;
    public static byte bannerCenterY;

    // Three-digit counters shown in the banner
    public char[] phoneCounter = new char[3];
    /**
     * Each counter is three characters drawn as text in the banner; incrementDigits and
     * decrementDigits only change the last two.
     */
    public char[] playerCounter = new char[3];

    // Question box metrics (quit and exit)
    public byte textLineCount = 0;
    /**
     * textLineCount and textBoxHeight are set by setTextBox and size the question box of the quit
     * and exit screens; questionMarkWidth is the measured width of the string "x 24" and reserves
     * room for each banner counter.
     */
    public int textBoxHeight = 0;
    public int questionMarkWidth;

    // Item labels and their short forms, split at ';'
    public static String[] labels;
    /**
     * labels holds the text before ';' of each list item, or the items themselves when there is
     * none, and subtitles the text after it; both are filled by splitSubtitles and cleared by
     * clearTexts.
     */
    public static String[] subtitles;

    // Flags
    public static boolean phoneSaysYes;
    /**
     * phoneSaysYes picks which button label drawAnswer shows, playerSaysYes picks which half of
     * the yes/no row is highlighted in mode 8, and redrawBoard asks phase 16 to redraw the board
     * once under the pause menu.
     */
    public static boolean redrawBoard;
    public static boolean playerSaysYes;

    public BoardCanvas(GameEngine engine) {
        // Both key fields start at -1, a value keyPressed never produces, so no key reads as
        // waiting.
        pendingKey = -1;
        lastKey = -1;
        // Stored statically, so the most recently constructed canvas decides which engine every
        // instance uses.
        BoardCanvas.engine = engine;
        setFullScreenMode(true);
        // The colour theme is a coin flip on the engine's random source: a positive nextInt gives
        // blue, zero or negative gives red. It is chosen here because every themed loader reads
        // it.
        blueTheme = engine.rng.nextInt() > 0;
    }

    // Asset load/unload helpers

    public final void loadAssetCodes(byte[] assetIds) {
        // Loads each id in array order with no progress display; order matters where one loader
        // reads another's result, such as asset 94 reading the banner height.
        for (int i = 0; i < assetIds.length; i++) {
            loadAsset(assetIds[i]);
        }
    }

    public final void loadAssetCodesWithProgress(byte[] assetIds) {
        // Each id adds an equal integer share of 10000, which the progress bar shows as 100%; 4
        // ids add 2500 each and end at 10000, while 3 ids add 3333 each and end at 9999, shown as
        // 99%. The array has to be non-empty, since a zero length divides by zero.
        int progressPerAsset = 10000 / assetIds.length;
        byte savedPhase = GameEngine.phase;
        // While the ids load, phase 5 makes paint draw the progress bar; the caller's phase is put
        // back afterwards.
        GameEngine.phase = 5;
        loadProgress = 0;
        for (int i = 0; i < assetIds.length; i++) {
            loadAsset(assetIds[i]);
            loadProgress += progressPerAsset;
            // serviceRepaints waits until the repaint has run, so the bar advances on screen after
            // each asset even though loading holds this thread.
            repaint();
            serviceRepaints();
        }
        GameEngine.phase = savedPhase;
    }

    public final void unloadAssetCodes(byte[] assetIds) {
        // Only ids with a case in unloadAsset release anything; character sprites are released as
        // a whole by id 93, not by ids 20 to 43.
        for (int i = 0; i < assetIds.length; i++) {
            unloadAsset(assetIds[i]);
        }
    }

    // Image initializers

    private void loadCardImages() {
        // The blue theme loads the blue card back and gives miniIconA the red mini icon; the red
        // theme swaps both, so the two counter icons always differ in colour.
        if (blueTheme) {
            cardBack = resources.loadImage("fondocartaazul.png");
            miniIconA = resources.loadImage("miniroja.png");
            miniIconB = resources.loadImage("miniazul.png");
        } else {
            cardBack = resources.loadImage("fondocartarojo.png");
            miniIconA = resources.loadImage("miniazul.png");
            miniIconB = resources.loadImage("miniroja.png");
        }
        cardFrame = resources.loadImage("cartanuestra.png");
        // Calculate grid layout from screen size (240x320) and card size
        int gridHeight = 320 - bannerImage.getHeight() - bannerImage.getHeight();
        // Three cards across share the 240-pixel width with four equal gaps: a 70-pixel card gives
        // (240 - 210) / 4 = 7.
        cellGapX = (byte) ((240 - cardBack.getWidth() * 3) / 4);
        // The height left for cards is the screen minus the banner at the top and a band of the
        // same height at the bottom; a 30-pixel banner and 80-pixel cards give (260 - 240) / 4 =
        // 5. This reads bannerImage, so asset 4 has to be loaded before asset 94.
        cellGapY = (byte) ((gridHeight - cardBack.getHeight() * 3) / 4);
        halfCellWidth = (byte) (cardBack.getWidth() >> 1);
        halfCellHeight = (byte) (cardBack.getHeight() >> 1);
        // Cards too large for three per side make a gap zero or negative; both gaps are raised to
        // at least 1 pixel.
        if (cellGapY < 1) cellGapY = 1;
        if (cellGapX < 1) cellGapX = 1;
    }

    private void loadCardCover() {
        // The covered-card image follows the same theme as the card back.
        if (blueTheme) {
            cardCover = resources.loadImage("tapadaazul.png");
        } else {
            cardCover = resources.loadImage("tapadarojo.png");
        }
    }

    // Initialize character data into card array
    private void initCharacters(Card[] cards) {
        // Each card gets its label from the name with the same index and a literal table of ten
        // boolean rows of lengths 2, 2, 2, 8, 6, 6, 2, 2, 7, 3; every call builds new arrays, so
        // the hand cards and the board cards never share a row. The array passed in needs 24
        // existing Card objects and characterNames needs 24 entries.
        cards[0].label = characterNames[0];
        cards[0].flags = new boolean[][] {
            {false, true}, {true, false}, {false, true}, {false, true, false, false, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, true, false, false, false, false}, {false, false, false}
        };
        cards[1].label = characterNames[1];
        cards[1].flags = new boolean[][] {
            {false, true}, {true, false}, {false, true}, {false, false, false, false, false, true, true, false},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, false, false, false, false, true}, {false, true, true}
        };
        cards[2].label = characterNames[2];
        cards[2].flags = new boolean[][] {
            {true, false}, {false, true}, {true, false}, {false, false, false, true, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {true, false},
            {true, false, false, false, true, false, false}, {true, false, false}
        };
        cards[3].label = characterNames[3];
        cards[3].flags = new boolean[][] {
            {false, true}, {false, true}, {true, false}, {false, false, false, true, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, false, false, true, false, false}, {false, false, false}
        };
        cards[4].label = characterNames[4];
        cards[4].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {true, false, false, false, false, false, false, false},
            {true, false, false, false, false, true}, {false, false, false, false, false, false}, {false, true}, {true, false},
            {false, true, false, false, false, false, true}, {false, true, false}
        };
        cards[5].label = characterNames[5];
        cards[5].flags = new boolean[][] {
            {true, false}, {true, false}, {false, true}, {true, false, false, false, false, false, false, false},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {true, false, false, true, false, false, false}, {false, true, false}
        };
        cards[6].label = characterNames[6];
        cards[6].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, true, false, false, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {true, false}, {false, true},
            {false, true, true, false, false, false, false}, {true, false, false}
        };
        cards[7].label = characterNames[7];
        cards[7].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, false, true, false, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {true, false}, {true, false},
            {false, true, false, true, false, false, false}, {true, false, false}
        };
        cards[8].label = characterNames[8];
        cards[8].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, true, false, false, false, false, true, false},
            {true, true, false, false, false, false}, {false, false, false, false, false, false}, {true, false}, {false, true},
            {false, true, true, false, false, false, false}, {false, false, false}
        };
        cards[9].label = characterNames[9];
        cards[9].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {true, false, false, false, false, false, false, false},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {true, false},
            {true, false, false, false, false, true, false}, {false, false, false}
        };
        cards[10].label = characterNames[10];
        cards[10].flags = new boolean[][] {
            {false, true}, {true, false}, {true, false}, {false, false, false, false, true, false, true, false},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, false, false, false, true, false}, {false, false, false}
        };
        cards[11].label = characterNames[11];
        cards[11].flags = new boolean[][] {
            {true, false}, {true, false}, {false, true}, {false, true, false, false, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {true, false}, {false, true},
            {false, true, true, false, false, false, false}, {false, false, false}
        };
        cards[12].label = characterNames[12];
        cards[12].flags = new boolean[][] {
            {false, true}, {true, false}, {true, false}, {false, false, false, true, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, false, false, true, false, false}, {false, false, true}
        };
        cards[13].label = characterNames[13];
        cards[13].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, true, false, false, false, false, true, false},
            {true, true, false, false, false, false}, {true, true, false, false, false, false}, {false, true}, {false, true},
            {false, true, true, false, false, false, false}, {false, false, false}
        };
        cards[14].label = characterNames[14];
        cards[14].flags = new boolean[][] {
            {false, true}, {true, false}, {true, false}, {false, false, false, true, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, false, false, true, false, false}, {true, false, true}
        };
        cards[15].label = characterNames[15];
        cards[15].flags = new boolean[][] {
            {true, false}, {false, true}, {true, false}, {false, false, true, false, false, false, true, false},
            {false, false, false, false, false, false}, {true, false, true, false, false, false}, {true, false}, {false, true},
            {true, false, false, true, false, false, false}, {false, false, false}
        };
        cards[16].label = characterNames[16];
        cards[16].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, false, false, false, false, true, false, true},
            {false, false, false, false, false, false}, {true, false, false, false, false, true}, {false, true}, {false, true},
            {false, true, false, true, false, false, false}, {false, true, false}
        };
        cards[17].label = characterNames[17];
        cards[17].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {true, false, false, false, false, false, false, false},
            {false, false, false, false, false, false}, {true, false, false, false, true, false}, {false, true}, {false, true},
            {true, false, false, false, false, true, false}, {false, false, false}
        };
        cards[18].label = characterNames[18];
        cards[18].flags = new boolean[][] {
            {true, false}, {false, true}, {true, false}, {true, false, false, false, false, false, false, false},
            {true, false, false, true, false, false}, {true, false, false, true, false, false}, {false, true}, {false, true},
            {false, true, false, false, true, false, false}, {false, false, false}
        };
        cards[19].label = characterNames[19];
        cards[19].flags = new boolean[][] {
            {false, true}, {true, false}, {true, false}, {false, true, false, false, false, false, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, true, false, false, false, false}, {true, true, true}
        };
        cards[20].label = characterNames[20];
        cards[20].flags = new boolean[][] {
            {false, true}, {false, true}, {true, false}, {false, false, true, false, false, false, true, false},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {true, false}, {true, false},
            {false, true, false, true, false, false, false}, {false, true, false}
        };
        cards[21].label = characterNames[21];
        cards[21].flags = new boolean[][] {
            {true, false}, {true, false}, {false, true}, {false, false, false, false, true, false, false, true},
            {true, false, false, false, true, false}, {false, false, false, false, false, false}, {false, true}, {false, true},
            {false, true, false, false, false, true, false}, {false, false, false}
        };
        cards[22].label = characterNames[22];
        cards[22].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, false, true, false, false, false, true, false},
            {true, false, true, false, false, false}, {false, false, false, false, false, false}, {true, false}, {true, false},
            {true, false, false, true, false, false, false}, {false, false, false}
        };
        cards[23].label = characterNames[23];
        cards[23].flags = new boolean[][] {
            {true, false}, {true, false}, {true, false}, {false, false, false, false, false, true, false, true},
            {false, false, false, false, false, false}, {false, false, false, false, false, false}, {true, false}, {true, false},
            {false, true, false, false, false, false, true}, {false, false, false}
        };
    }

    // Banner and table initializers

    private void loadBanner() {
        // The banner colour follows blueTheme, and everything below is derived from its size, so
        // reloading the banner (asset 4 after an unload) also recomputes the list layout.
        if (blueTheme) {
            bannerImage = resources.loadImage("bannerarribaazul.png");
        } else {
            bannerImage = resources.loadImage("bannerarribarojo.png");
        }
        // Compute drawing offsets for menu list and text
        bannerCenterX = (short) (bannerImage.getWidth() / 2);
        bannerCenterY = (byte) (bannerImage.getHeight() / 2);
        listX = 10;
        // listMargin is twice the banner height kept in a byte, so banners taller than 63 pixels
        // overflow it; listAvailWidth leaves that margin both above and below the panel.
        listMargin = (byte) (bannerImage.getHeight() << 1);
        listWidth = 220;
        listAvailWidth = (short) (320 - (listMargin << 1));
        listSpacing = 10;
    }

    private void loadTableImage() {
        // Unlike most loaders this one has no null check, so asset 15 reloads the table image
        // every time. The blue theme loads the red table and the red theme the blue one.
        if (blueTheme) {
            tableImage = resources.loadImage("tablerocpurojo.png");
        } else {
            tableImage = resources.loadImage("tablerocpuazul.png");
        }
    }

    private void loadCardAnimation() {
        // Falling tokens use the same opposite colour as the table image.
        if (blueTheme) {
            cardAnimation = new SpriteAnimation(resources.loadAnimationData("ficha_cae_rojo.lqa"));
        } else {
            cardAnimation = new SpriteAnimation(resources.loadAnimationData("ficha_cae_azul.lqa"));
        }
    }

    private void releaseCharacterSprites() {
        // Each slot is cleared and then the array itself is dropped, so the next asset 20
        // allocates a fresh 24-slot array. characterSprites has to be non-null when id 93 is
        // unloaded.
        for (int i = 0; i < characterSprites.length; i++) {
            characterSprites[i] = null;
        }
        characterSprites = null;
    }

    // Asset lifecycle management

    public final void loadAsset(byte assetId) {
        // Most image cases check for null first, so asking again for a loaded asset does nothing;
        // ids 6, 11, 15, 19, 21 to 43, 88, 89, 90, 92, 97 and 98 redo their work on every request.
        // Id 12 and ids without a case are ignored.
        switch (assetId) {
            case 1:
                if (selectionImage == null) {
                    selectionImage = resources.loadImage("tileseleccion.png");
                }
                break;
            case 2:
                if (arrowSprite == null) {
                    arrowSprite = new SpriteAnimation(resources.loadAnimationData("flechitas.lqa"));
                }
                break;
            case 3:
                if (popupImage == null) {
                    popupImage = resources.loadImage("popup.png");
                }
                break;
            case 4:
                if (bannerImage == null) {
                    // Loading the banner also sets the list and banner layout fields.
                    loadBanner();
                }
                break;
            case 5:
                if (loadingPopup == null) {
                    loadingPopup = resources.loadImage("popuploading.png");
                }
                break;
            case 6:
                // Ids 6 and 98 both call engine.loadSave.
                engine.loadSave();
                break;
            case 7:
                if (hitImage == null) {
                    hitImage = resources.loadImage("acierto.png");
                }
                break;
            case 8:
                if (cpuHitImage == null) {
                    cpuHitImage = resources.loadImage("aciertocpu.png");
                }
                break;
            case 9:
                if (popupAltImage == null) {
                    popupAltImage = resources.loadImage("popup2.png");
                }
                break;
            case 10:
                if (cardIcon == null) {
                    cardIcon = resources.loadImage("tarjetita.png");
                }
                break;
            case 11:
                // A new GameScreen replaces GameEngine.music and the four MIDI files are
                // registered with it; each loadSound result is kept as a byte track number in
                // GameEngine.
                GameEngine.music = new GameScreen();
                GameEngine.gameTrack = (byte) GameEngine.music.loadSound(resources.loadData("gameplay.mid"), 0);
                GameEngine.menuTrack = (byte) GameEngine.music.loadSound(resources.loadData("main.mid"), 0);
                GameEngine.winTrack = (byte) GameEngine.music.loadSound(resources.loadData("good.mid"), 0);
                GameEngine.loseTrack = (byte) GameEngine.music.loadSound(resources.loadData("bad.mid"), 0);
                break;
            case 12:
                break;
            case 13:
                if (highlightImage == null) {
                    highlightImage = resources.loadImage("alpha.png");
                }
                break;
            case 14:
                if (backgroundTile == null) {
                    backgroundTile = resources.loadImage("tilefondo.png");
                }
                break;
            case 15:
                loadTableImage();
                break;
            case 16:
                if (cardAnimation == null) {
                    loadCardAnimation();
                }
                break;
            case 17:
                if (tableTile == null) {
                    tableTile = resources.loadImage("tilemesa.png");
                }
                break;
            case 18:
                if (cpuIcon == null) {
                    cpuIcon = resources.loadImage("cpu.png");
                }
                break;
            case 19:
                publisherLogo = resources.loadImage("logohasbro.png");
                break;
            case 20:
                if (characterSprites == null) {
                    // Only this id allocates the array and fills slot 0; ids 21 to 43 write
                    // straight into it and reload their slot whenever requested.
                    characterSprites = new SpriteAnimation[24];
                    characterSprites[0] = new SpriteAnimation(resources.loadAnimationData("anita.lqa"));
                }
                break;
            case 21:
                characterSprites[1] = new SpriteAnimation(resources.loadAnimationData("anne.lqa"));
                break;
            case 22:
                characterSprites[2] = new SpriteAnimation(resources.loadAnimationData("bernard.lqa"));
                break;
            case 23:
                characterSprites[3] = new SpriteAnimation(resources.loadAnimationData("carmen.lqa"));
                break;
            case 24:
                characterSprites[4] = new SpriteAnimation(resources.loadAnimationData("charles.lqa"));
                break;
            case 25:
                characterSprites[5] = new SpriteAnimation(resources.loadAnimationData("daniel.lqa"));
                break;
            case 26:
                characterSprites[6] = new SpriteAnimation(resources.loadAnimationData("eric.lqa"));
                break;
            case 27:
                characterSprites[7] = new SpriteAnimation(resources.loadAnimationData("frank.lqa"));
                break;
            case 28:
                characterSprites[8] = new SpriteAnimation(resources.loadAnimationData("hans.lqa"));
                break;
            case 29:
                characterSprites[9] = new SpriteAnimation(resources.loadAnimationData("hernan.lqa"));
                break;
            case 30:
                characterSprites[10] = new SpriteAnimation(resources.loadAnimationData("isabelle.lqa"));
                break;
            case 31:
                characterSprites[11] = new SpriteAnimation(resources.loadAnimationData("joe.lqa"));
                break;
            case 32:
                characterSprites[12] = new SpriteAnimation(resources.loadAnimationData("katrin.lqa"));
                break;
            case 33:
                characterSprites[13] = new SpriteAnimation(resources.loadAnimationData("lucas.lqa"));
                break;
            case 34:
                characterSprites[14] = new SpriteAnimation(resources.loadAnimationData("maria.lqa"));
                break;
            case 35:
                characterSprites[15] = new SpriteAnimation(resources.loadAnimationData("max.lqa"));
                break;
            case 36:
                characterSprites[16] = new SpriteAnimation(resources.loadAnimationData("paul.lqa"));
                break;
            case 37:
                characterSprites[17] = new SpriteAnimation(resources.loadAnimationData("phillippe.lqa"));
                break;
            case 38:
                characterSprites[18] = new SpriteAnimation(resources.loadAnimationData("roger.lqa"));
                break;
            case 39:
                characterSprites[19] = new SpriteAnimation(resources.loadAnimationData("sarah.lqa"));
                break;
            case 40:
                characterSprites[20] = new SpriteAnimation(resources.loadAnimationData("sophie.lqa"));
                break;
            case 41:
                characterSprites[21] = new SpriteAnimation(resources.loadAnimationData("stephen.lqa"));
                break;
            case 42:
                characterSprites[22] = new SpriteAnimation(resources.loadAnimationData("theo.lqa"));
                break;
            case 43:
                characterSprites[23] = new SpriteAnimation(resources.loadAnimationData("victor.lqa"));
                break;
            case 87:
                if (bigFont == null) {
                    bigFont = new BitmapFont(resources.loadData("grande.ssf"));
                }
                break;
            case 88:
                // Ids 88 and 89 fill the hand cards and the board cards; both read characterNames,
                // so id 97 has to come first.
                initCharacters(engine.handCards);
                break;
            case 89:
                initCharacters(engine.cards);
                break;
            case 90:
                // The path given here is replaced inside loadMenuTexts; GameEngine.hardMode
                // chooses the second set of groups.
                loadMenuTexts("menuLang.dat", GameEngine.hardMode);
                break;
            case 91:
                if (cardCover == null) {
                    loadCardCover();
                }
                break;
            case 92:
                engine.initBoards();
                break;
            case 94:
                if (cardBack == null) {
                    loadCardImages();
                }
                break;
            case 95:
                if (titleImage == null) {
                    // The title image name includes GameEngine.saveVersion.
                    titleImage = resources.loadImage("titulo" + GameEngine.saveVersion + ".png");
                }
                break;
            case 96:
                if (font == null) {
                    font = new BitmapFont(resources.loadData("menu.ssf"));
                    // Measured right away because list scrolling needs textVisibleChars; it
                    // compares against listWidth, so if loadBanner has never run, listWidth is
                    // still 0 and the result is 4 characters.
                    initTextMetrics();
                }
                break;
            case 97:
                loadTexts();
                break;
            case 98:
                engine.loadSave();
                break;
            case 99:
                if (logoImage == null) {
                    logoImage = resources.loadImage("logo.png");
                }
                break;
            default:
                break;
        }
    }

    private void unloadAsset(byte assetId) {
        // Unloading only drops references held here; ids 6, 12 and those without a case, including
        // 20 to 43, 88 to 90, 92, 97 and 98, leave everything in place.
        switch (assetId) {
            case 1:
                selectionImage = null;
                break;
            case 2:
                arrowSprite = null;
                break;
            case 3:
                popupImage = null;
                break;
            case 4:
                bannerImage = null;
                break;
            case 5:
                loadingPopup = null;
                break;
            case 6:
                break;
            case 7:
                hitImage = null;
                break;
            case 8:
                cpuHitImage = null;
                break;
            case 9:
                popupAltImage = null;
                break;
            case 10:
                cardIcon = null;
                break;
            case 11:
                // Dropping GameEngine.music loses the registered tracks; asset 11 builds them
                // again.
                GameEngine.music = null;
                break;
            case 12:
                break;
            case 13:
                highlightImage = null;
                break;
            case 14:
                backgroundTile = null;
                break;
            case 15:
                tableImage = null;
                break;
            case 16:
                cardAnimation = null;
                break;
            case 17:
                tableTile = null;
                break;
            case 18:
                cpuIcon = null;
                break;
            case 19:
                publisherLogo = null;
                break;
            case 87:
                bigFont = null;
                // falls through: the card cover is released together with the big font
            case 91:
                cardCover = null;
                break;
            case 93:
                releaseCharacterSprites();
                break;
            case 94:
                cardBack = null;
                break;
            case 95:
                titleImage = null;
                break;
            case 96:
                font = null;
                break;
            case 99:
                logoImage = null;
                break;
            default:
                break;
        }
    }

    // Paint dispatcher - routes to phase-specific draw methods

    public final void paint(Graphics g) {
        // Phases without a case draw nothing. Coordinates assume a 240x320 screen, so 120,160 is
        // its centre.
        switch (GameEngine.phase) {
            case 1:
                // Splash screen with logo
                g.setColor(0xff, 0xff, 0xff);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(logoImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 3:
                drawTileBackground(g);
                // GameEngine.step counts from 1, so step - 1 is the highlighted row; the returned
                // top row is kept in listCursor for the next frame.
                listCursor = (byte) drawOptionList(g, 63, 187, yesNoItems, GameEngine.step - 1, listCursor, false, 115, 105, 10, 17, false);
                // dialogTexts[5] is centred in the 240x187 area above the list, which starts at y
                // 187.
                font.drawText(g, dialogTexts[5].toCharArray(), 0, 0, 240, 187, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 4:
                drawTileBackground(g);
                drawMainMenu(g);
                break;

            case 5:
                // Loading / progress bar
                drawTileBackground(g);
                drawProgressBar(g);
                break;

            case 6:
            {
                // Drops the last difficulty entry; the list adds a back row of its own. Nothing
                // clears the screen first in this phase.
                String[] trimmed = new String[difficultyItems.length - 1];
                for (int t = 0; t < trimmed.length; t++) {
                    trimmed[t] = difficultyItems[t];
                }
                listCursor = (byte) drawOptionList(g, 63, 187, trimmed, GameEngine.step - 1, listCursor, true, 115, 105, 10, 17, false);
            }
            break;

            case 7:
                // Title screen with menu items
                drawTileBackground(g);
                g.drawImage(titleImage, 120, 80 + bounceOffset, Graphics.VCENTER | Graphics.HCENTER);
                // The list is moved down and shortened by one font line plus 6 pixels so it clears
                // the title image.
                listCursor = (byte) drawOptionList(g, 63, 187 + font.height + 6, yesNoItems, GameEngine.step - 1, listCursor, false, 115, 105 - (font.height + 6), 10, 17, false);
                break;

            case 10:
                // Rules text screen
                scrollOffset = (byte) drawTextList(g, rulesText, font, 260, 320 - bannerImage.getHeight(), scrollOffset, 120, 320 - bannerImage.getHeight() >> 1, false, false, false);
                // A null label skips the top banner; only the footer with the back label on the
                // right is drawn.
                drawDialog(g, null, new String[] {null, backLabel});
                break;

            case 11:
                // About text screen
                scrollOffset = (byte) drawTextList(g, aboutText, font, 260, 320 - bannerImage.getHeight(), scrollOffset, 120, 320 - bannerImage.getHeight() >> 1, false, false, false);
                drawDialog(g, null, new String[] {null, backLabel});
                break;

            case 15:
            {
                // In phase 15 GameEngine.mode picks the screen; the text boxes in these modes fit
                // between the banner and the footer band, 320 minus twice the banner height,
                // centred at 120,160.
                switch (GameEngine.mode) {
                    case 1:
                        clearScreen(g);
                        drawCardGrid(g);
                        break;
                    case 2:
                    case 48:
                    case 49:
                    case 50:
                        drawListMenu(g);
                        break;
                    case 4:
                        clearScreen(g);
                        drawTableBackground(g);
                        // Tutorial text over the table, then the player's card slot and an empty
                        // banner label drawn on top of it.
                        scrollOffset = (byte) drawTextList(g, tutorialTexts[0], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        drawPlayerCardSlot(g);
                        drawDialog(g, "", new String[] {null, choiceTexts[0]});
                        break;
                    case 5:
                        clearScreen(g);
                        drawTableBackground(g);
                        drawAnswer(g);
                        drawPlayerCardSlot(g);
                        drawDialog(g, "", new String[] {null, choiceTexts[0]});
                        break;
                    case 6:
                        clearScreen(g);
                        drawTableBackground(g);
                        drawRoundResult(g);
                        drawDialog(g, "", new String[] {null, choiceTexts[0]});
                        break;
                    case 7:
                        drawConfirmDialog(g);
                        break;
                    case 8:
                        clearScreen(g);
                        drawTableBackground(g);
                        // The question box appears only while an answer is awaited: a character
                        // name when the phone is guessing, otherwise the part of the question
                        // before ';', which has to be present or substring fails on index -1.
                        if (GameEngine.awaitingAnswer) {
                            String textSource;
                            if (GameEngine.phoneGuessing) {
                                textSource = nameTexts[GameEngine.phoneGuess];
                            } else {
                                String fullText = menuTexts[GameEngine.guessRow][GameEngine.guessCol];
                                textSource = fullText.substring(0, fullText.indexOf(";"));
                            }
                            // hasButtons true draws the yes/no row, with playerSaysYes choosing
                            // the highlighted half.
                            scrollOffset = (byte) drawTextList(g, textSource, font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, true, playerSaysYes, false);
                        }
                        drawPlayerCardSlot(g);
                        drawDialog(g, "", new String[] {null, choiceTexts[0]});
                        break;
                    case 9:
                        clearScreen(g);
                        drawTableBackground(g);
                        drawScoreBoard(g);
                        drawDialog(g, "", new String[] {null, choiceTexts[0]});
                        break;
                    case 10:
                        drawTileBackground(g);
                        scrollOffset = (byte) drawTextList(g, rankTexts[6], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 13:
                        clearScreen(g);
                        drawTableBackground(g);
                        scrollOffset = (byte) drawTextList(g, tutorialTexts[1], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        drawPlayerCardSlot(g);
                        drawDialog(g, "", new String[] {null, choiceTexts[0]});
                        break;
                    case 14:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, tutorialTexts[2], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 15:
                        drawTileBackground(g);
                        scrollOffset = (byte) drawTextList(g, gameplayItems[0], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 16:
                        drawTileBackground(g);
                        scrollOffset = (byte) drawTextList(g, gameplayItems[1], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 17:
                        clearScreen(g);
                        drawCardGrid(g);
                        drawDialog(g, null, new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[2], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 19:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, gameplayItems[4], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 21:
                    {
                        // Blinking hint label
                        clearScreen(g);
                        drawCardGrid(g);
                        String prompt;
                        if (hintTimer < 10) {
                            prompt = choiceTexts[1];
                        } else {
                            prompt = "";
                        }
                        drawDialog(g, null, new String[] {prompt, choiceTexts[0]});
                        // hintTimer is read and then decremented, so from 13 the prompt is blank
                        // for values 13 to 10 and shown for 9 to 0, after which the counter wraps
                        // back to 13: a 14-frame cycle with the prompt visible for 10. Modes 21,
                        // 37 and 51 share this one counter.
                        hintTimer--;
                        if (hintTimer < 0) {
                            hintTimer = 13;
                        }
                    }
                    break;
                    case 23:
                        clearScreen(g);
                        drawCardGrid(g);
                        drawDialog(g, null, new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[7], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 24:
                        clearScreen(g);
                        drawTableBackground(g);
                        drawDialog(g, "", new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[8], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 25:
                        clearScreen(g);
                        drawTableBackground(g);
                        drawDialog(g, "", new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[9], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 26:
                        clearScreen(g);
                        drawTableBackground(g);
                        drawDialog(g, "", new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[10], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 27:
                        clearScreen(g);
                        drawCardGrid(g);
                        drawDialog(g, null, new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[11], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 28:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, gameplayItems[12], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        drawDialog(g, null, new String[] {"", choiceTexts[0]});
                        break;
                    case 29:
                        clearScreen(g);
                        drawCardGrid(g);
                        drawDialog(g, null, new String[] {"", choiceTexts[0]});
                        scrollOffset = (byte) drawTextList(g, gameplayItems[13], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 30:
                        clearScreen(g);
                        scrollOffset = (byte) drawTextList(g, gameplayItems[14], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 31:
                        clearScreen(g);
                        drawCardGrid(g);
                        break;
                    case 32:
                        drawTileBackground(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[0], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 33:
                        drawTileBackground(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[1], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 34:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[2], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 35:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[3], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 36:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[4], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 37:
                    {
                        // Blinking hint label
                        clearScreen(g);
                        drawCardGrid(g);
                        String prompt;
                        if (hintTimer < 10) {
                            prompt = choiceTexts[1];
                        } else {
                            prompt = "";
                        }
                        drawDialog(g, null, new String[] {prompt, choiceTexts[0]});
                        hintTimer--;
                        if (hintTimer < 0) {
                            hintTimer = 13;
                        }
                    }
                    break;
                    case 38:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[5], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 39:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[6], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 40:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[7], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 41:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[8], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 42:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[9], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 43:
                        clearScreen(g);
                        drawCardGrid(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[10], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 44:
                        clearScreen(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[11], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 45:
                        clearScreen(g);
                        scrollOffset = (byte) drawTextList(g, slotItems[12], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), scrollOffset, 120, 160, false, false, false);
                        break;
                    case 46:
                        clearScreen(g);
                        drawCardGrid(g);
                        break;
                    case 47:
                        clearScreen(g);
                        drawCardGrid(g);
                        drawDialog(g, null, new String[] {"", choiceTexts[0]});
                        break;
                    case 51:
                    {
                        // Blinking hint label
                        clearScreen(g);
                        drawCardGrid(g);
                        String prompt;
                        if (hintTimer < 10) {
                            prompt = choiceTexts[2];
                        } else {
                            prompt = "";
                        }
                        drawDialog(g, null, new String[] {prompt, choiceTexts[0]});
                        hintTimer--;
                        if (hintTimer < 0) {
                            hintTimer = 13;
                        }
                    }
                    break;
                    default:
                        break;
                }

                // showNotify sets engine.ready when the canvas returns to view during phase 15;
                // the first paint after that clears pending input, lowers the flag and forces one
                // more synchronous repaint.
                if (engine.ready) {
                    GameEngine.resetInput();
                    engine.ready = false;
                    repaint();
                    serviceRepaints();
                }
                break;
            }

            // The grid is only redrawn once after redrawBoard is set. Later frames repaint just
            // the banner menu on top.
            case 16:
                if (redrawBoard) {
                    clearScreen(g);
                    drawCardGrid(g);
                    redrawBoard = false;
                }
                drawPauseMenu(g);
                break;

            case 23:
            case 24:
                // The last argument true dims row 1 unless GameEngine.advancedOpen is set.
                listCursor = (byte) drawOptionList(g, 63, 187, endingItems, GameEngine.step - 1, listCursor, true, 115, 105, 10, 17, true);
                break;

            case 26:
                drawTileBackground(g);
                g.drawImage(titleImage, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 28:
            case 29:
                listCursor = (byte) drawOptionList(g, 63, 187, hintItems, GameEngine.step - 1, listCursor, true, 115, 105, 10, 17, false);
                break;

            case 31:
                g.setColor(0x0, 0x0, 0x0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(publisherLogo, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
                break;

            case 32:
                // The third argument true leaves out the title image, so the quit screen has no
                // title and the exit screen has one.
                drawYesNoScreen(quitTexts[0], g, true);
                break;

            case 33:
                drawYesNoScreen(exitTexts[0], g, false);
                break;

            default:
                break;
        }
    }

    public final void showNotify() {
        // Only phase 15 reacts to the canvas being shown again; paint's phase 15 branch handles
        // the flag.
        if (engine != null && GameEngine.phase == 15) {
            engine.ready = true;
        }
    }

    // Board drawing: card grid with animation and overlays

    // Draws the visible part of the 6x4 card grid with slide animation
    private void drawCardGrid(Graphics g) {
        // The board holds 24 cards as 4 rows of 6, card i sitting at row i / 6 and column i % 6,
        // and engine.rowOffset is the top-left card of the visible 3x3 window; rowOffset 7 shows
        // cards 7-9, 13-15 and 19-21.
        int rows = 3;
        int cols = 3;
        byte xOffset = 0;
        int startX = cellGapX;
        int startY = bannerImage.getHeight() + cellGapY;

        // While sliding, one more column is drawn: with slideX positive it lies to the left,
        // starting one card width off screen with index offset -1; with slideX negative it is the
        // column right of the window. slideY does the same for a row above (offset -6) or below.
        if (slideX != 0) {
            cols = 4;
            if (slideX > 0) {
                xOffset = -1;
                startX = -cardBack.getWidth();
            }
        }
        if (slideY != 0) {
            rows = 4;
            if (slideY > 0) {
                xOffset = (byte) (xOffset - 6);
                startY = bannerImage.getHeight() - cardBack.getHeight();
            }
        }

        g.setColor(0xff, 0xff, 0xff);
        int drawY = startY;
        for (int row = 0; row < rows; row++) {
            int drawX = startX;
            for (int col = 0; col < cols; col++) {
                // Indexes past 23 are skipped and do not advance drawX.
                int cardIdx = engine.rowOffset + row * 6 + col + xOffset;
                if (cardIdx <= 23) {
                    // Clipping to the cell keeps the centred sprite from spilling over
                    // neighbouring cells.
                    g.setClip(drawX + slideX, drawY + slideY, cardBack.getWidth(), cardBack.getHeight());
                    // A marked card shows its face and the character's sprite, with frame 1 for
                    // the selected card and frame 0 otherwise; an unmarked card shows the cover.
                    // The selected cell gets a one-pixel white outline either way.
                    if (engine.cards[cardIdx].marked) {
                        g.drawImage(cardBack, drawX + slideX, drawY + slideY, Graphics.TOP | Graphics.LEFT);
                        if (cardIdx == engine.cardIndex) {
                            g.drawRect(drawX + slideX, drawY + slideY, cardBack.getWidth() - 1, cardBack.getHeight() - 1);
                            characterSprites[engine.cards[cardIdx].index].draw(g, 1, System.currentTimeMillis(), drawX + slideX + halfCellWidth, drawY + slideY + halfCellHeight, true);
                        } else {
                            characterSprites[engine.cards[cardIdx].index].draw(g, 0, System.currentTimeMillis(), drawX + slideX + halfCellWidth, drawY + slideY + halfCellHeight, true);
                        }
                    } else {
                        g.drawImage(cardCover, drawX + slideX, drawY + slideY, Graphics.TOP | Graphics.LEFT);
                        if (cardIdx == engine.cardIndex) {
                            g.drawRect(drawX + slideX, drawY + slideY, cardBack.getWidth() - 1, cardBack.getHeight() - 1);
                        }
                    }
                    // The last-taken overlay is matched by character index, not by board position.
                    if (GameEngine.hasLastTaken && GameEngine.lastTaken == engine.cards[cardIdx].index) {
                        g.setClip(drawX + slideX, drawY + slideY, hitImage.getWidth(), hitImage.getHeight());
                        g.drawImage(hitImage, drawX + slideX, drawY + slideY, Graphics.TOP | Graphics.LEFT);
                    }
                    drawX += cardBack.getWidth() + cellGapX;
                }
            }
            drawY += cardBack.getHeight() + cellGapY;
        }

        // Decay slide animation
        slideX = (byte) (slideX * 2 / 3);
        slideY = (byte) (slideY * 2 / 3);

        // Draw navigation arrows
        int col = engine.rowOffset % 6;
        int row = engine.rowOffset / 6;
        long now = System.currentTimeMillis();
        if (col + 3 < 6) {
            arrowSprite.draw(g, 4, now, 240, 160, true);
        }
        if (col > 0) {
            arrowSprite.draw(g, 5, now, 0, 160, true);
        }
        if (row + 3 < 4) {
            arrowSprite.draw(g, 3, now, 120, 320 - bannerImage.getHeight(), true);
        }
        if (row > 0) {
            arrowSprite.draw(g, 2, now, 120, bannerImage.getHeight(), true);
        }

        // Draw the banner with the selected name and button labels
        String[] buttons = new String[] {
            null, null
        };
        // Reads a card by another card's index: engine.cards[i] holds the name of character i.
        String selectedName = engine.cards[engine.cards[engine.cardIndex].index].label;
        // The right footer label is always choiceTexts[0]; the left one follows the first true
        // flag of asking, endingTurn and guessing, and stays empty if none is set.
        buttons[1] = choiceTexts[0];
        if (GameEngine.asking) {
            buttons[0] = choiceTexts[1];
        } else if (GameEngine.endingTurn) {
            buttons[0] = choiceTexts[2];
        } else if (GameEngine.guessing) {
            buttons[0] = choiceTexts[3];
        }
        // The card slot and banner are drawn last so they cover the grid's top and bottom edges.
        drawPlayerCardSlot(g);
        drawDialog(g, selectedName, buttons);
    }

    private void drawPlayerCardSlot(Graphics g) {
        int slotY;
        int slotX;
        Card card;
        // In hard mode two cards sit side by side above the footer, the answer card ending at x
        // 119 and extraCardA starting at 121; otherwise the answer card alone is centred.
        if (GameEngine.hardMode) {
            int leftX = 120 - cardFrame.getWidth() - 1;
            slotY = 320 - cardFrame.getHeight() - bannerImage.getHeight();
            drawCharacterCard(g, engine.answerCard, leftX, slotY);
            card = engine.extraCardA;
            slotX = 121;
        } else {
            slotX = 120 - (cardFrame.getWidth() >> 1);
            slotY = 320 - cardFrame.getHeight() - bannerImage.getHeight();
            card = engine.answerCard;
        }
        drawCharacterCard(g, card, slotX, slotY);
        // Both cards use the same dropOffset, which shrinks only after both are drawn: 45 becomes
        // 30, then 20, then 13.
        dropOffset = (byte) (dropOffset * 2 / 3);
    }

    private void drawCharacterCard(Graphics g, Card card, int drawX, int drawY) {
        // A raised card sits dropOffset pixels below its slot and shows its name along the bottom,
        // with the sprite centred in the part above the text.
        if (GameEngine.cardRaised) {
            int cardY = drawY + dropOffset;
            g.setClip(drawX, cardY, cardFrame.getWidth(), cardFrame.getHeight());
            g.drawImage(cardFrame, drawX, cardY, Graphics.TOP | Graphics.LEFT);
            characterSprites[card.index].draw(g, 1, System.currentTimeMillis(),
                    drawX + (cardFrame.getWidth() >> 1),
                    cardY + (cardFrame.getHeight() - font.height >> 1), true);
            if (GameEngine.hasLastPending && GameEngine.lastPending == card.index) {
                g.setClip(drawX, cardY, cpuHitImage.getWidth(), cpuHitImage.getHeight());
                g.drawImage(cpuHitImage, drawX, cardY, Graphics.TOP | Graphics.LEFT);
            }
            int textY = cardY + (cardFrame.getHeight() - font.height - font.spacing - font.spacing);
            // The name comes from engine.cards at the character's index, the same lookup
            // drawCardGrid uses for the banner.
            font.drawText(g, engine.cards[card.index].label.toCharArray(),
                    drawX + (cardFrame.getWidth() >> 1), textY,
                    Graphics.TOP | Graphics.HCENTER);
            return;
        }
        // When the card is not raised, it is drawn lowered by (height - dropOffset). It
        // rises into place as dropOffset grows.
        int cardY = drawY + (cardFrame.getHeight() - dropOffset);
        // With a 90-pixel frame and dropOffset 60 the card is drawn 30 pixels below its slot; as
        // drawPlayerCardSlot cuts dropOffset to 40 and then 26, it is drawn 50 and then 64 pixels
        // lower.
        g.setClip(drawX, cardY, cardFrame.getWidth(), cardFrame.getHeight());
        g.drawImage(cardFrame, drawX, cardY, Graphics.TOP | Graphics.LEFT);
        characterSprites[card.index].draw(g, 1, System.currentTimeMillis(),
                drawX + (cardFrame.getWidth() >> 1), cardY + (cardFrame.getHeight() >> 1), true);
        if (GameEngine.hasLastPending && GameEngine.lastPending == card.index) {
            g.setClip(drawX, cardY, cpuHitImage.getWidth(), cpuHitImage.getHeight());
            g.drawImage(cpuHitImage, drawX, cardY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Draws a menu list of questions or their groups
    private void drawListMenu(Graphics g) {
        String[] displayItems;

        // With itemIndex set, the rows are the entries of group subIndex; with only subIndex set,
        // the rows are every group's title; otherwise they are the two option labels. Each level
        // gets a back row, and because splitSubtitles keeps its first cache, clearTexts has to run
        // when the level changes.
        if (GameEngine.itemIndex > -1) {
            displayItems = new String[menuTexts[GameEngine.subIndex].length - 1];
            for (int i = 0; i < displayItems.length; i++) {
                // Entry 0 of each group is its title, so row i shows menuTexts[subIndex][i + 1]
                // and itemIndex counts from the first question.
                displayItems[i] = menuTexts[GameEngine.subIndex][i + 1];
            }
            listCursor = (byte) drawOptionList(g, listX, listMargin, displayItems, GameEngine.itemIndex, listCursor, true, listWidth, listAvailWidth, listSpacing, 20, false);
        } else if (GameEngine.subIndex > -1) {
            displayItems = new String[menuTexts.length];
            for (int i = 0; i < displayItems.length; i++) {
                displayItems[i] = menuTexts[i][0];
            }
            listCursor = (byte) drawOptionList(g, listX, listMargin, displayItems, GameEngine.subIndex, listCursor, true, listWidth, listAvailWidth, listSpacing, 20, false);
        } else {
            listCursor = (byte) drawOptionList(g, listX, listMargin, optionLabels, GameEngine.menuIndex, listCursor, true, listWidth, listAvailWidth, listSpacing, 20, false);
        }
        drawDialog(g, null, new String[] {null, choiceTexts[0]});
    }

    // Draws the answer to the player's question
    private void drawAnswer(Graphics g) {
        String text;
        // When guessing, the box shows the selected character's name; otherwise it shows the open
        // question up to its ';', using itemIndex + 1 to skip the group title.
        if (GameEngine.guessing) {
            text = nameTexts[engine.cards[engine.cardIndex].index];
        } else {
            String fullText = menuTexts[GameEngine.subIndex][GameEngine.itemIndex + 1];
            text = fullText.substring(0, fullText.indexOf(";"));
        }
        // singleButton draws one label under the text, buttonTexts[1] when phoneSaysYes is set and
        // buttonTexts[0] otherwise; the scroll position is always 0 and the result is ignored.
        drawTextList(g, text, font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), 0, 120, 160, false, phoneSaysYes, true);
    }

    // Draws the yes/no question of the confirmation dialog
    private void drawConfirmDialog(Graphics g) {
        // The first true flag wins: pendingAnswer, then pendingHint, then guessing, using
        // dialogTexts 3, 2 and 0, and otherwise 1. Only the pendingAnswer box redraws the table
        // and footer; the others draw their box over whatever is already on screen, and
        // yesSelected picks the highlighted button.
        if (GameEngine.pendingAnswer) {
            drawTableBackground(g);
            drawDialog(g, "", new String[] {
                null, choiceTexts[0]
            });
            drawTextList(g, dialogTexts[3], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), 0, 120, 160, true, GameEngine.yesSelected, false);
            return;
        }
        if (GameEngine.pendingHint) {
            drawTextList(g, dialogTexts[2], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), 0, 120, 160, true, GameEngine.yesSelected, false);
            return;
        }
        if (GameEngine.guessing) {
            drawTextList(g, dialogTexts[0], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), 0, 120, 160, true, GameEngine.yesSelected, false);
            return;
        }
        drawTextList(g, dialogTexts[1], font, 240, 320 - bannerImage.getHeight() - bannerImage.getHeight(), 0, 120, 160, true, GameEngine.yesSelected, false);
    }

    // Draws a centered message box
    private void drawRoundResult(Graphics g) {
        // rankTexts[0] is shown when the player won the round, rankTexts[1] otherwise. The frame
        // is two lines taller than the wrapped text: 3 lines with font height 12 and spacing 2
        // give a frame 5 * 14 = 70 pixels high from y 160 - 5 * 4 = 140, and text from 160 - 3 * 4
        // = 148.
        int selection = 1;
        if (engine.playerWonRound) {
            selection = 0;
        }
        int lineCount = font.wrap(rankTexts[selection].toCharArray(), 220).length;
        lineCount += 2;
        drawFrame(g, 10, 160 - lineCount * (font.spacing + font.spacing), 220, lineCount * (font.height + font.spacing), true);
        lineCount -= 2;
        font.drawText(g, rankTexts[selection].toCharArray(), 10, 160 - lineCount * (font.spacing + font.spacing), 220, 320, Graphics.TOP | Graphics.HCENTER);
    }

    // Draws the scoreboard
    private void drawScoreBoard(Graphics g) {
        // Two 110-pixel columns at x 10 and x 120: headings rankTexts[4] and [5] above, and below
        // them at y 160 the player's wins on the left and the phone's wins on the right.
        drawFrame(g, 10, 160 - 4 * (font.spacing + font.spacing), 220, 4 * (font.height + font.spacing), true);
        font.drawText(g, rankTexts[4].toCharArray(), 10, 160 - 2 * (font.spacing + font.spacing), 110, 320, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, rankTexts[5].toCharArray(), 120, 160 - 2 * (font.spacing + font.spacing), 110, 320, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, ("" + engine.playerWins).toCharArray(), 10, 160, 110, 320, Graphics.TOP | Graphics.HCENTER);
        font.drawText(g, ("" + engine.phoneWins).toCharArray(), 120, 160, 110, 320, Graphics.TOP | Graphics.HCENTER);
    }

    // Draws the table background
    private void drawTableBackground(Graphics g) {
        // One tile more than fits, so a partial last tile reaches the right edge: 50-pixel tiles
        // give 5 tiles covering 250 pixels.
        int tilesAcross = 240 / tableTile.getWidth() + 1;
        int drawX = 0;
        int drawY = bannerImage.getHeight();
        for (int i = 0; i < tilesAcross; i++) {
            g.drawImage(tableTile, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += tableTile.getWidth();
        }
        int iconY = bannerImage.getHeight() + 2;
        g.drawImage(cpuIcon, 120, iconY, Graphics.TOP | Graphics.HCENTER);
        g.drawImage(tableImage, 120, bannerImage.getHeight() + cpuIcon.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
        // Draw the opponent's tokens, six per row from the last card down
        int skipCount = 0;
        // Rows cover cards 23-18, 17-12, 11-6 and 5-0. Each row starts 2 pixels further left and
        // 15 pixels lower, and its step grows by one: row 0 puts tokens at x 42, 71, 100, 129,
        // 158, 187 and row 3 at 36, 68, 100, 132, 164, 196.
        int firstCard = 23;
        int lastCard = 17;
        for (int row = 0; row < 4; row++) {
            int currentX = 42 - row * 2;
            int rowY = 133 + row * 15;
            skipCount++;
            for (int c = firstCard; c > lastCard; c--) {
                // A marked hand card shows frame 0 of the token animation at time 0; an unmarked
                // one plays frame 1 from the time stored in cardFlipTimes for that card.
                if (engine.handCards[c].marked) {
                    cardAnimation.draw(g, 0, 0L, currentX, rowY, true);
                } else {
                    long flipTime = System.currentTimeMillis() - cardFlipTimes[c];
                    cardAnimation.draw(g, 1, flipTime, currentX, rowY, false);
                }
                currentX += skipCount + 28;
            }
            firstCard = lastCard;
            lastCard -= 6;
        }
    }

    // Draws the loading progress bar
    private void drawProgressBar(Graphics g) {
        // The fill spans 0 to 220 pixels, so 5000 gives 110 pixels and 50%. It is drawn with its
        // right side open, over a full frame 218 pixels wide.
        int barWidth = loadProgress * 220 / 10000;

        drawProgressBox(g, 10, 148, 218, 24, true);
        drawProgressBox(g, 10, 148, barWidth, 24, false);

        // Draw percentage text
        int percent = loadProgress / 100;
        font.drawText(g, (percent + "%").toCharArray(), 120, 160, Graphics.VCENTER | Graphics.HCENTER);
    }

    // Draws the pause menu under the banner
    private void drawPauseMenu(Graphics g) {
        // Leaves out the last entry, and pauseMenuTexts[4] is drawn as the banner title instead.
        // This assumes there are exactly five entries.
        String[] items = new String[pauseMenuTexts.length - 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = pauseMenuTexts[i];
        }
        // No back row is added here; the selected row is GameEngine.step - 1, and the banner and
        // footer are drawn after the list so they cover its edges.
        listCursor = (byte) drawOptionList(g, listX, listMargin, items, GameEngine.step - 1, listCursor, false, listWidth, listAvailWidth, listSpacing, 20, false);

        // Draw the top banner bar
        g.setClip(0, 0, bannerImage.getWidth(), bannerImage.getHeight());
        g.drawImage(bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        font.drawText(g, pauseMenuTexts[4].toCharArray(), bannerCenterX, bannerCenterY, Graphics.HCENTER | Graphics.VCENTER);
        drawFooterBar(g);
    }

    // Draws the title with the mode list below it
    private void drawMainMenu(Graphics g) {
        bounceOffset = (byte) (bounceOffset * 3 / 5);
        g.drawImage(titleImage, 120, 80 + bounceOffset, Graphics.VCENTER | Graphics.HCENTER);
        // Same panel position and size as the phase 3 and phase 7 lists, without a back row.
        listCursor = (byte) drawOptionList(g, 63, 187, mainMenuItems, GameEngine.step - 1, listCursor, false, 115, 105, 10, 17, false);
    }

    // ------------------------------------------------------------------ //
    //  Low-level drawing utilities
    // ------------------------------------------------------------------ //

    // Clears screen to black
    private static void clearScreen(Graphics g) {
        g.setColor(0x0, 0x0, 0x0);
        g.fillRect(0, 0, 240, 320);
    }

    // Tiles the background image across the screen, two tiles per pass
    private void drawTileBackground(Graphics g) {
        // The loop body draws two tiles and advances i twice, so an odd count draws one extra:
        // 60-pixel tiles give a count of 5 and draw 6 tiles. The clip is reset to the whole screen
        // first because other drawers leave a narrow clip behind.
        int tilesAcross = 240 / backgroundTile.getWidth() + 1;
        int drawX = 0;
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < tilesAcross; i++) {
            g.drawImage(backgroundTile, drawX, 0, Graphics.TOP | Graphics.LEFT);
            drawX += backgroundTile.getWidth();
            i++;
            g.drawImage(backgroundTile, drawX, 0, Graphics.TOP | Graphics.LEFT);
            drawX += backgroundTile.getWidth();
        }
    }

    // Scrollable option list with arrows, highlight, and pagination.
    private int drawOptionList(Graphics g, int x, int y, String[] items,
            int selectedIndex, int cursor, boolean withBack,
            int panelW, int panelH, int padding, int anchor,
            boolean dimSecond) {
        // Check if list needs horizontal scrolling
        boolean hasLongItem = false;
        // If the items carry a ';' and any cached label is longer than textVisibleChars, the list
        // counts as long and unselected rows show their short form followed by "...".
        if (splitSubtitles(items)) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].length() > textVisibleChars) {
                    hasLongItem = true;
                }
            }
        }

        int itemCount = items.length;
        int panelX = x;
        int panelY = y;
        int innerW = panelW - padding - padding;
        int innerH = panelH - padding - padding - 12;
        int textX = panelX + padding;
        int textY = panelY + padding;
        int lineHeight = font.height + font.spacing;

        if (withBack) {
            itemCount++; // add "back" item
        }

        // The inner area loses the padding on both sides and 12 more pixels of height for the
        // scroll arrows; panelH 105, padding 10, font height 12 and spacing 2 give innerH 73 and
        // 73 / 14 = 5 visible rows.
        int visibleCount = innerH / (font.height + font.spacing);
        if (visibleCount > itemCount) {
            visibleCount = itemCount;
        }

        // Adjust cursor if selected item is outside visible range
        if (!inRange(cursor, visibleCount, itemCount, selectedIndex)) {
            if (lastKey == 8) {
                cursor = (cursor + 1) % itemCount;
            } else if (lastKey == 2) {
                cursor = (cursor - 1) % itemCount;
                if (cursor < 0) {
                    cursor += itemCount;
                }
            } else {
                cursor = 0;
                while (selectedIndex > cursor) {
                    cursor++;
                }
            }
        }

        // Offset the rows when not all items fit
        if (visibleCount < itemCount) {
            // When the list scrolls, the rows are centred in the inner area plus the 12 reserved
            // pixels: 5 rows of 14 pixels less one spacing are 68 high, so they move down (12 + 73
            // - 68) >> 1 = 8 pixels.
            textY += (12 + innerH - (visibleCount * (font.height + font.spacing) - font.spacing)) >> 1;
        }

        drawFrame(g, panelX, panelY, panelW, panelH, true);

        for (int i = 0; i < visibleCount; i++) {
            // Rows wrap, so the window can show the end of the list followed by its start.
            int actualIndex = (cursor + i) % itemCount;
            // Draw highlight bar behind selected item
            if (actualIndex == selectedIndex) {
                tileImageRow(g, panelX + padding / 2, textY, panelW - padding, font.height, selectionImage);
            }
            // Draw the item text
            if (actualIndex == items.length) {
                font.drawText(g, backLabel.toCharArray(), textX, textY, innerW, innerH, anchor);
            } else {
                String displayText = getVisibleText(actualIndex, actualIndex == selectedIndex, hasLongItem);
                font.drawText(g, displayText.toCharArray(), textX, textY, innerW, innerH, anchor);
            }
            // Dim the second item when requested
            if (dimSecond && actualIndex == 1 && !GameEngine.advancedOpen) {
                tileImageRow(g, panelX + padding / 2, textY, panelW - padding, font.height, highlightImage);
            }
            textY += lineHeight;
        }

        // Draw scroll arrows if not all items are visible
        if (visibleCount < itemCount) {
            // Arrow frames 0 and 1 sit 6 pixels inside the top and bottom edges, centred on the
            // panel.
            arrowSprite.draw(g, 0, 0L, x + panelW / 2, y + 6, false);
            arrowSprite.draw(g, 1, 0L, x + panelW / 2, y + panelH - 6, false);
        }

        // The caller stores this as listCursor so the window persists between frames.
        return cursor;
    }

    // Forgets the cached item labels
    public static void clearTexts() {
        // Has to run before a different list is drawn, because splitSubtitles keeps what it built
        // first.
        labels = null;
        subtitles = null;
    }

    /**
     * Caches labels and subtitles in static fields on first use and reuses them until
     * clearTexts() is called. A different list passed in without a reset reuses the old cache.
     * Only items[0] is checked for ';', and every other item must also contain one or substring
     * fails.
     */
    private static boolean splitSubtitles(String[] items) {
        // Uses ';' as delimiter
        if (items[0].indexOf(";") < 0) {
            // Without ';' labels simply refers to the caller's array and subtitles is left as it
            // was; returning false keeps drawOptionList from treating the list as long, so
            // getVisibleText never reads subtitles for it.
            if (labels == null) {
                labels = items; // use full text
            }
            return false;
        }

        if (labels == null) {
            labels = new String[items.length];
            subtitles = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                // For "abc;d" the label is "abc" and the subtitle "d".
                int semicolonIdx = items[i].indexOf(";");
                labels[i] = items[i].substring(0, semicolonIdx);
                subtitles[i] = items[i].substring(semicolonIdx + 1);
            }
        }
        return true;
    }

    // Gets the visible (scrollable) portion of an item's text
    private String getVisibleText(int itemIndex, boolean isSelected, boolean isLong) {
        // For the selected row scrollDelay falls by one each call; once it is below zero and text
        // remains, the start moves one character and the delay is set to 1, so the text advances
        // every second call. At the end it keeps falling and resets below -18. With 10 visible and
        // a 14-character label the start climbs to 5, showing 9 characters, then waits. The
        // substring uses the start read before this call's step.
        int startPos = textScrollPos;
        if (isSelected) {
            if (scrollDelay < 0) {
                // Check if there's more text to scroll
                if (textScrollPos + textVisibleChars <= labels[itemIndex].length()) {
                    scrollDelay = 1; // scroll one more char
                    textScrollPos++;
                } else if (scrollDelay < -18) {
                    // Scrolled to end - reset
                    resetTextScroll();
                }
            }
            scrollDelay--;
        } else {
            startPos = 0; // non-selected items always start at position 0
        }

        int endPos = startPos + textVisibleChars;
        // Unselected rows ignore the scroll: a long list shows the subtitle with "...", otherwise
        // the whole label.
        if (!isSelected) {
            if (isLong) {
                return subtitles[itemIndex] + "...";
            }
            return labels[itemIndex];
        }
        // The end is clamped to the label length and the start is not; textScrollPos is shared by
        // all rows, so it carries over to the next selected row unless resetTextScroll runs in
        // between.
        if (endPos > labels[itemIndex].length()) {
            endPos = labels[itemIndex].length();
        }
        return labels[itemIndex].substring(startPos, endPos);
    }

    // Resets the text scroll state
    public static void resetTextScroll() {
        // A delay of 12 holds the text still for 13 calls before the first step.
        textScrollPos = 0;
        scrollDelay = 12;
    }

    // Measures text metrics for scrolling calculation
    private void initTextMetrics() {
        // Counts how many '?' characters stay narrower than listWidth: the loop stops at the first
        // string at least that wide and keeps one fewer. If '?' were 8 pixels wide, 28 of them
        // reach 224, at least 220, giving 27. The string starts at five characters, so the result
        // is never below 4.
        questionMarkWidth = font.measure("x 24".toCharArray());
        String test = "?????";
        while (font.measure(test.toCharArray()) < listWidth) {
            test = test + "?";
        }
        textVisibleChars = test.length() - 1;
    }

    // Check if a range [start, start+size) contains value (modular)
    private static boolean inRange(int start, int size, int total, int value) {
        // Treats [start, start + size) as a window on a ring of total items. With start 5, size 3
        // and total 7 the end wraps to 1, so 6 and 0 are inside and 2 is not; a window at least as
        // large as the list contains everything.
        int end = (start + size) % total;
        if (size >= total) {
            return true;
        }
        if (value >= start && value < end) {
            return true;
        }
        if (end < start) {
            if (value >= end && value < start) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the next option list's top row back at index 0.
     */
    public final void resetCursor() {
        listCursor = 0;
    }

    // Measures the wrapped height of the question box
    public final void setTextBox(String text) {
        // Wraps to 109 pixels, the inner width of the question box. The height is one font line per
        // wrapped line plus 12 pixels of padding.
        textLineCount = (byte) font.wrap(text.toCharArray(), 109).length;
        // Three wrapped lines in a 12-pixel font give 3 * 12 + 12 = 48 pixels; the count is kept
        // in a byte.
        textBoxHeight = textLineCount * font.height + 12;
    }

    // Question box above the yes/no list
    private void drawYesNoScreen(String text, Graphics g, boolean withoutTitle) {
        // Both branches tile the background; only a false flag adds the bouncing title image.
        // setTextBox has to be called with the same text first, because the box height comes from
        // textBoxHeight.
        if (withoutTitle) {
            drawTileBackground(g);
        } else {
            drawTileBackground(g);
            g.drawImage(titleImage, 120, 80 + bounceOffset, Graphics.VCENTER | Graphics.HCENTER);
        }
        listCursor = (byte) drawOptionList(g, 63, 187 + font.height + 6, buttonTexts, GameEngine.step - 1, listCursor, false, 115, 105 - (font.height + 6), 10, 17, false);
        // The box runs from textBoxHeight above y 187 down to one font line below it, ending 6
        // pixels above the list, which starts at 187 + font.height + 6; the text is confined to
        // its 109-pixel inner width.
        drawFrame(g, 63, 187 - textBoxHeight, 115, textBoxHeight + font.height, false);
        font.drawText(g, text.toCharArray(), 66, 187 - textBoxHeight, 109, textBoxHeight + font.height, Graphics.VCENTER | Graphics.HCENTER);
    }

    // Draws a bordered popup panel with corner/edge tiling.
    private void drawFrame(Graphics g, int x, int y, int w, int h, boolean highlighted) {
        // true selects popupImage and false popupAltImage; all four sides are drawn.
        drawBorderedPanel(g, x, y, w, h, highlighted, false);
    }

    // Draws the progress bar box border pattern
    private void drawProgressBox(Graphics g, int x, int y, int w, int h, boolean isBorder) {
        // The outline (isBorder true) becomes a full frame from loadingPopup or popupImage; the
        // fill (isBorder false) uses popupAltImage with its right edge and corners left off.
        boolean singleColor;
        if (isBorder) {
            singleColor = false;
        } else {
            singleColor = true;
        }
        drawBorderedPanel(g, x, y, w, h, singleColor, true);
    }

    // Main bordered panel drawer - draws a 9-slice style tiled border
    private void drawBorderedPanel(Graphics g, int x, int y, int w, int h, boolean singleBorder, boolean isProgress) {
        // The image's outer 12 pixels on each side are corners and edges and its middle is
        // repeated, so it has to be larger than 24 pixels each way or the segment division fails.
        // Edges repeat in segments clipped at the far side: width 115 with a 40-pixel image gives
        // innerW 91 and segW 16, so six segments, the last 11 pixels wide.
        Image panelImage;
        if (isProgress) {
            if (!singleBorder) {
                // Only the bar fill keeps isProgress; the outline clears it so all four sides are
                // drawn.
                isProgress = false;
                panelImage = loadingPopup != null ? loadingPopup : popupImage;
            } else {
                panelImage = popupAltImage;
            }
        } else if (singleBorder) {
            panelImage = popupImage;
        } else {
            panelImage = popupAltImage;
        }
        int innerW = w - 24;
        int innerH = h - 24;
        int segW = panelImage.getWidth() - 24;
        int segH = panelImage.getHeight() - 24;
        int i, j, count, clipW, clipH;

        // Top and bottom edges
        i = x + 12;
        for (j = y + h - 12, count = 0; count <= innerW / segW; count++) {
            clipW = segW;
            if (i + segW >= x + w - 12) {
                clipW = x + w - 12 - i;
            }
            g.setClip(i, y, clipW, 12);
            g.drawImage(panelImage, i - 12, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(i, j, clipW, 12);
            g.drawImage(panelImage, i - 12, j - (panelImage.getHeight() - 12), Graphics.TOP | Graphics.LEFT);
            i += segW;
        }

        // Left and right edges; the right one is left open on a progress bar
        i = y + 12;
        j = x + w - 12;
        for (count = 0; count <= innerH / segH; count++) {
            clipH = segH;
            if (i + segH >= y + h - 12) {
                clipH = y + h - 12 - i;
            }
            g.setClip(x, i, 12, clipH);
            g.drawImage(panelImage, x, i - 12, Graphics.TOP | Graphics.LEFT);
            if (!isProgress) {
                g.setClip(j, i, 12, clipH);
                g.drawImage(panelImage, j - (panelImage.getWidth() - 12), i - 12, Graphics.TOP | Graphics.LEFT);
            }
            i += segH;
        }

        // Corners
        j = y + h - 12;
        g.setClip(x, y, 12, 12);
        g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x, j, 12, 12);
        g.drawImage(panelImage, x, j - (panelImage.getWidth() - 12), Graphics.TOP | Graphics.LEFT);
        if (!isProgress) {
            i = x + w - 12;
            g.setClip(i, y, 12, 12);
            g.drawImage(panelImage, i - (panelImage.getWidth() - 12), y, Graphics.TOP | Graphics.LEFT);
            g.setClip(i, j, 12, 12);
            g.drawImage(panelImage, i - (panelImage.getWidth() - 12), j - (panelImage.getWidth() - 12), Graphics.TOP | Graphics.LEFT);
        }

        // Fill interior
        i = y + 12;
        // The middle is filled with segW by segH tiles, each clipped at the right and bottom inner
        // edges the same way as the edges.
        for (j = 0; j <= innerH / segH; j++) {
            for (int k = x + 12, m = 0; m <= innerW / segW; m++) {
                g.setClip(k, i, k + segW >= x + w - 12 ? x + w - 12 - k : segW,
                        i + segH >= y + h - 12 ? y + h - 12 - i : segH);
                g.drawImage(panelImage, k - 12, i - 12, Graphics.TOP | Graphics.LEFT);
                k += segW;
            }
            i += segH;
        }
    }

    // Repeats an image horizontally to fill a width
    private static void tileImageRow(Graphics g, int startX, int startY, int totalWidth, int imgHeight, Image img) {
        // One tile more than fits, clipped to the row width and to two pixels below the image
        // height.
        int tileCount = totalWidth / img.getWidth() + 1;
        int currentX = startX;
        g.setClip(startX, startY, totalWidth, imgHeight + 2);
        for (int i = 0; i < tileCount; i++) {
            g.drawImage(img, currentX, startY, Graphics.TOP | Graphics.LEFT);
            currentX += img.getWidth();
        }
    }

    // Checks whether the given key is pending, optionally consuming it
    public static boolean consumeKey(int keyCode, boolean autoConsume) {
        // autoConsume false only peeks, so the key stays pending for a later check; lastKey is
        // left unchanged either way.
        if (pendingKey == keyCode) {
            if (autoConsume) {
                pendingKey = -1; // consume the key
            }
            return true;
        }
        return false;
    }

    // Register a key press
    public final void keyPressed(int keyCode) {
        // Codes -1, -2, -3 and -4 are folded onto 2, 8, 4 and 6 and -5 onto 5, the values the
        // digit keys '2', '8', '4', '6' and '5' give, so both sets produce the same pending code;
        // -6 and -7 become 12 and 13, '*' 10 and '#' 11.
        switch (keyCode) {
            case -7:
                pendingKey = 13;
                break;
            case -6:
                pendingKey = 12;
                break;
            case -5:
                pendingKey = 5;
                break;
            case -4:
                pendingKey = 6;
                break;
            case -3:
                pendingKey = 4;
                break;
            case -2:
                pendingKey = 8;
                break;
            case -1:
                pendingKey = 2;
                break;
            case 35: // '#'
                pendingKey = 11;
                break;
            case 42: // '*'
                pendingKey = 10;
                break;
            case 48: // 0 key
                pendingKey = 0;
                break;
            case 49: // 1 key
                pendingKey = 1;
                break;
            case 50: // 2 key
                pendingKey = 2;
                break;
            case 51: // 3 key
                pendingKey = 3;
                break;
            case 52: // 4 key
                pendingKey = 4;
                break;
            case 53: // 5 key
                pendingKey = 5;
                break;
            case 54: // 6 key
                pendingKey = 6;
                break;
            case 55: // 7 key
                pendingKey = 7;
                break;
            case 56: // 8 key
                pendingKey = 8;
                break;
            case 57: // 9 key
                pendingKey = 9;
                break;
            default:
                break;
        }
        // lastKey copies pendingKey whatever the code, so an unlisted key sets it to whatever is
        // still pending, or -1 if the last key was consumed.
        lastKey = pendingKey;
    }

    /**
     * Releases are ignored; a pending code stays until consumeKey clears it.
     */
    public final void keyReleased(int keyCode) {
    }

    // Scrollable text box with optional yes/no buttons
    private int drawTextList(Graphics g, String text, BitmapFont fnt, int boxW, int boxH, int scrollY, int centerX, int centerY, boolean hasButtons, boolean onYes, boolean singleButton) {
        // A width over 240 switches to a full-screen frame: it becomes 250 with margin 10 + (-10
        // >> 1) = 5, leaving a 220-pixel wrap width, while width 240 gives margin 10 and a
        // 200-pixel wrap width. The returned value is the scroll position to store, 0 for button
        // boxes.
        boolean isFullWidth = false;

        if (boxW > 240) {
            boxW = 250;
            isFullWidth = true;
        }

        int marginSize = 10 + ((240 - boxW) >> 1);
        boxW -= 20;

        int totalLines = fnt.wrap(text.toCharArray(), boxW - marginSize - marginSize).length;
        int maxVisible = fnt.maxLines(boxH - marginSize - marginSize);
        int drawX = centerX - ((boxW - marginSize - marginSize) >> 1);
        int extraHeight = 0;

        // With buttons the line count grows by one row plus the text's line count less one, and
        // extraHeight reaches the last text line: 3 lines at height 12 and spacing 2 give 6 lines
        // and extraHeight 30, so the buttons sit at textTop + 44, one line below the third text
        // line.
        if (hasButtons || singleButton) {
            totalLines++;
            int spacingLines = fnt.wrap(text.toCharArray(), boxW - marginSize - marginSize).length - 1;
            totalLines += spacingLines;
            extraHeight = spacingLines * (fnt.height + fnt.spacing) + fnt.spacing;
        }

        // A position past the end is stepped back one line per call: 10 lines, 6 visible and
        // scrollY 6 give 5, then 4 on the next frame. Negative positions become 0.
        int visibleLines = maxVisible < totalLines ? maxVisible : totalLines;
        int maxScroll = scrollY + visibleLines;
        if (maxScroll > totalLines) {
            maxScroll = totalLines;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollY + visibleLines > maxScroll) {
            scrollY--;
            if (scrollY < 0) {
                scrollY = 0;
            }
        }

        // The visible lines are centred on centerY; the frame adds the margin all round, or covers
        // the whole screen above the footer band in full-width mode.
        int textTop = centerY - visibleLines * (fnt.height + fnt.spacing) / 2;
        int frameX, frameY, frameW, frameH;
        if (isFullWidth) {
            frameX = 0;
            frameY = 0;
            frameW = 240;
            frameH = 320 - bannerImage.getHeight();
        } else {
            frameX = drawX - marginSize;
            frameY = textTop - marginSize;
            frameW = boxW;
            frameH = visibleLines * (fnt.height + fnt.spacing) + marginSize + marginSize;
        }

        drawFrame(g, frameX, frameY, frameW, frameH, true);

        if (hasButtons) {
            fnt.drawText(g, text.toCharArray(), centerX - ((boxW - marginSize - marginSize) >> 1), textTop, boxW - marginSize - marginSize, boxH, Graphics.TOP | Graphics.HCENTER);
            int textStartY = textTop + extraHeight;
            int btnY = textStartY + fnt.height + fnt.spacing;
            int halfWidth = (boxW - marginSize - marginSize) / 2;
            // The highlight covers the left half when onYes is false and the right half when it is
            // true; buttonTexts[0] and [1] are centred at one quarter and three quarters of the
            // text width.
            if (!onYes) {
                // Highlight on left button
                tileImageRow(g, drawX, btnY, halfWidth, fnt.height, selectionImage);
            } else {
                // Highlight on right button
                tileImageRow(g, drawX + halfWidth, btnY, halfWidth, fnt.height, selectionImage);
            }
            fnt.drawText(g, buttonTexts[0].toCharArray(), drawX + (boxW - marginSize - marginSize) / 4, btnY, Graphics.TOP | Graphics.HCENTER);
            fnt.drawText(g, buttonTexts[1].toCharArray(), drawX + (boxW - marginSize - marginSize) * 3 / 4, btnY, Graphics.TOP | Graphics.HCENTER);
            return 0;
        }
        if (singleButton) {
            // Single button in the middle
            int offset = 0;
            // onYes picks buttonTexts[1], otherwise buttonTexts[0].
            if (onYes) {
                offset++;
            }
            fnt.drawText(g, text.toCharArray(), centerX - ((boxW - marginSize - marginSize) >> 1), textTop, boxW - marginSize - marginSize, boxH, Graphics.TOP | Graphics.HCENTER);
            fnt.drawText(g, buttonTexts[offset].toCharArray(), centerX, textTop + extraHeight + fnt.height + fnt.spacing, Graphics.TOP | Graphics.HCENTER);
            return 0;
        }
        // Scrollable text with arrows
        fnt.drawText(g, text.toCharArray(), drawX, textTop, boxW - marginSize - marginSize, boxH - marginSize - marginSize, Graphics.TOP | Graphics.LEFT, scrollY, visibleLines);
        // The up arrow appears once the text has scrolled and the down arrow while lines remain
        // below, each 6 pixels inside the box; the shift binds after the addition, so boxH 260
        // puts them at centerY - 124 and centerY + 124.
        if (visibleLines < totalLines) {
            if (scrollY > 0) {
                arrowSprite.draw(g, 0, 0L, centerX, centerY + (-boxH + 12 >> 1), false);
            }
            if (scrollY + visibleLines < totalLines) {
                arrowSprite.draw(g, 1, 0L, centerX, centerY + (boxH - 12 >> 1), false);
            }
        }
        return scrollY;
    }

    // Increment/decrement the last two digits of a counter
    public static void incrementDigits(char[] digits) {
        // Adds one to a two-digit count held in the last two characters: "019" becomes "020".
        // digits[0] is never touched, and past "099" digits[1] moves on from '9' to ':'.
        if (digits[2] == '9') {
            digits[2] = '0';
            digits[1]++;
        } else {
            digits[2]++;
        }
    }

    /**
     * Subtracts one the same way: "020" becomes "019"; at "000" only the last character changes,
     * giving "009".
     */
    public static void decrementDigits(char[] digits) {
        if (digits[2] == '0') {
            digits[2] = '9';
            if (digits[1] == '0') return;
            digits[1]--;
        } else {
            digits[2]--;
        }
    }

    // Draws the top banner, the footer bar and the button labels
    private void drawDialog(Graphics g, String labelText, String[] buttonLabels) {
        // A null label skips the banner; an empty string still draws it with both counters. With a
        // 10-pixel mini icon and questionMarkWidth 24, miniIconB sits at x 170, playerCounter at
        // 181, miniIconA at 205 and phoneCounter at 216. Button labels are centred vertically in
        // the footer band.
        int bannerH = bannerImage.getHeight() >> 1;

        if (labelText != null) {
            g.setClip(0, 0, bannerImage.getWidth(), bannerImage.getHeight());
            g.drawImage(bannerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Draw the two counters with their icons
            g.drawImage(miniIconA, 239 - miniIconB.getWidth() - questionMarkWidth, bannerCenterY, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(miniIconB, 240 + (-1 - miniIconB.getWidth() - questionMarkWidth) * 2, bannerCenterY, Graphics.LEFT | Graphics.VCENTER);
            // Draw the label in big font
            bigFont.drawText(g, labelText.toCharArray(), 10, bannerCenterY, Graphics.LEFT | Graphics.VCENTER);
            font.drawText(g, phoneCounter, 240 - questionMarkWidth, bannerCenterY, Graphics.LEFT | Graphics.VCENTER);
            font.drawText(g, playerCounter, 239 - questionMarkWidth - miniIconB.getWidth() - questionMarkWidth, bannerCenterY, Graphics.LEFT | Graphics.VCENTER);
        }
        drawFooterBar(g);
        // Draw left button label
        if (buttonLabels[0] != null) {
            font.drawText(g, buttonLabels[0].toCharArray(), 10, 320 - bannerH - (font.height >> 1), Graphics.TOP | Graphics.LEFT);
        }
        // Draw right button label
        if (buttonLabels[1] != null) {
            font.drawText(g, buttonLabels[1].toCharArray(), 230, 320 - bannerH - (font.height >> 1), Graphics.TOP | Graphics.RIGHT);
        }

        // Outside phase 15 the footer gets no card icon.
        if (GameEngine.phase != 15) {
            return;
        }

        // Draw the card icon in the footer
        if (cardIcon != null) {
            g.setClip(0, 320 - bannerImage.getHeight(), 240, 320);
            g.drawImage(cardIcon, 120, 320 - bannerH, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawFooterBar(Graphics g) {
        // The footer band has the banner's size: a one-pixel lighter grey line on top and a darker
        // grey fill below.
        int y = 320 - bannerImage.getHeight();
        int width = bannerImage.getWidth();
        int height = bannerImage.getHeight();
        g.setClip(0, y, width, height);

        g.setColor(0x7e, 0x7e, 0x7e);
        g.drawLine(0, y, 0 + width, y);
        g.setColor(0x67, 0x67, 0x67);
        g.fillRect(0, y + 1, width, height - 1);
    }

    // Loading text arrays from resource file
    private void loadTexts() {
        // Parse lang.dat and extract each section
        String resourcePath = "/lang.dat";
        // lang.dat is split into records by splitRecords; groups end at a record starting with
        // '#', and each group is read with sliceTexts and passed with its length plus one for the
        // separator. Record 0 is not read, and adding or removing a group shifts every group read
        // after it.
        String[] records = SaveStorage.splitRecords(SaveStorage.readResource(resourcePath), 165);

        // Parse each record/group in order into the appropriate variables

        pauseMenuTexts = sliceTexts(records, 1);
        // With five pause entries in records 1 to 5 and the separator at 6, the next group starts
        // at 1 + 6 = 7.
        int recordIdx = 1 + (pauseMenuTexts.length + 1);

        yesNoItems = sliceTexts(records, recordIdx);
        recordIdx += yesNoItems.length + 1;

        // Single-record texts use the '¬' character for line breaks and are followed by a
        // separator, hence the step of 2.
        rulesText = records[recordIdx].replace('\u00AC', '\n');
        recordIdx += 2; // skip divider

        aboutText = records[recordIdx];
        // The $SRL$ placeholder in the about text is replaced by a set code before line breaks are
        // restored.
        aboutText = SaveStorage.replaceText(aboutText, "$SRL$", "LQSES7001").replace('\u00AC', '\n');
        recordIdx += 2; // skip divider

        mainMenuItems = sliceTexts(records, recordIdx);
        recordIdx += mainMenuItems.length + 1;

        optionsItems = sliceTexts(records, recordIdx);
        recordIdx += optionsItems.length + 1;

        // Two records, one entry and its separator, are passed over without being stored.
        recordIdx += 2; // skip

        difficultyItems = sliceTexts(records, recordIdx);
        recordIdx += difficultyItems.length + 1;

        extraItems = sliceTexts(records, recordIdx);
        recordIdx += extraItems.length + 1;

        endingItems = sliceTexts(records, recordIdx);
        recordIdx += endingItems.length + 1;

        backLabel = records[recordIdx];
        recordIdx += 2;

        // Another single-entry group and its separator are passed over unread.
        recordIdx += 2; // skip

        hintItems = sliceTexts(records, recordIdx);
        recordIdx += hintItems.length + 1;

        buttonTexts = sliceTexts(records, recordIdx);
        recordIdx += buttonTexts.length + 1;

        choiceTexts = sliceTexts(records, recordIdx);
        recordIdx += choiceTexts.length + 1;

        tipTexts = sliceTexts(records, recordIdx);
        recordIdx += tipTexts.length + 1;

        rankTexts = sliceTexts(records, recordIdx);
        recordIdx += rankTexts.length + 1;

        dialogTexts = sliceTexts(records, recordIdx);
        recordIdx += dialogTexts.length + 1;

        tutorialTexts = sliceTexts(records, recordIdx);
        recordIdx += tutorialTexts.length + 1;

        recordTexts = sliceTexts(records, recordIdx);
        recordIdx += recordTexts.length + 1;

        nameTexts = sliceTexts(records, recordIdx);
        recordIdx += nameTexts.length + 1;

        gameplayItems = sliceTexts(records, recordIdx);
        recordIdx += gameplayItems.length + 1;

        slotItems = sliceTexts(records, recordIdx);
        recordIdx += slotItems.length + 1;

        quitTexts = sliceTexts(records, recordIdx);
        recordIdx += quitTexts.length + 1;

        exitTexts = sliceTexts(records, recordIdx);
        recordIdx += exitTexts.length + 1;

        // The last group runs to the next '#' record or to the end of the data.
        characterNames = sliceTexts(records, recordIdx);
    }

    // Slice records from startIdx until a "#..." separator is found
    private static String[] sliceTexts(String[] records, int startIdx) {
        // Counts records up to the first one starting with '#' or the end of the array; a
        // separator at startIdx, or a start past the end, gives an empty array.
        int count = 0;
        for (int i = startIdx; i < records.length; i++) {
            if (records[i].startsWith("#")) {
                break;
            }
            count++;
        }

        String[] result = new String[count];
        int idx = 0;
        for (int i = startIdx; i < startIdx + count; i++) {
            result[idx] = records[i];
            idx++;
        }
        return result;
    }

    // Menu data loading from menuLang.dat
    private void loadMenuTexts(String resourcePath, boolean advanced) {
        // Parse menuLang.dat - groups separated by # markers
        resourcePath = "/menuLang.dat";
        // The path argument is overwritten, so menuLang.dat is always the file read.
        String[] records = SaveStorage.splitRecords(SaveStorage.readResource(resourcePath), 123);

        // First record is the group count
        int groupCount = Integer.parseInt(records[0]);

        // Record 0 is the group count in decimal, records 1 and 2 the two option labels; record 3
        // is not read, and groups start at record 4.
        optionLabels = new String[2];
        optionLabels[0] = records[1];
        optionLabels[1] = records[2];

        int startIdx = 4;
        // For the advanced game, it skips groupCount separators so the second set of groups is
        // loaded instead of the first.
        if (advanced) {
            // Skip the first set of groups
            int headerCount = 0;
            // In advanced mode the scan passes groupCount separators and starts just after the
            // last of them: with groupCount 2 and records A, B, #, C, # from index 4, loading
            // starts at index 9.
            while (headerCount < groupCount) {
                if (records[startIdx].startsWith("#")) {
                    headerCount++;
                }
                startIdx++;
            }
        }

        // Load each group of menu items
        menuTexts = new String[groupCount][];
        int currentIdx = startIdx;
        // Each group is read up to its '#' and the index jumps past the separator; entry 0 of each
        // group is its title, and the question entries after it carry a ';' whose leading part is
        // shown as the question text.
        for (int g = 0; g < groupCount; g++) {
            menuTexts[g] = sliceTexts(records, currentIdx);
            currentIdx += menuTexts[g].length + 1;
        }
    }

}
