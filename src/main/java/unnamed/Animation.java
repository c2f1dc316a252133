package unnamed;

public class Animation
{
    int cellCount;
    byte[] originX;
    byte[] originY;
    byte[] cellWidth;
    byte[] cellHeight;
    byte[] partCount;
    short[] partIndex;
    short[] frameOffsets;
    byte[] frameBounds;
    byte[] boundsData;
    short[] partData;
    byte[] indexTable;
    short[] frameIndexStart;
    byte[] frameRecords;
    int[][] palettes;
    byte[] packedImages;
    int paletteCount;
    int colorCount;
    public int currentFrame;
    boolean hasTransparency;
    int flags;
    short pixelFormat;
    int codeMask;
    int codeShift;
    byte[] pixelIndices;
    int[] pixelOffsets;
    public Bitmap[][] frames;
    Bitmap[][] maskFrameCache;
    public int tintColor;
    public boolean useMask;
    int transparentColor;
    public boolean tinted;
    public boolean secondaryLayer;
    boolean semiTransparent;
    public static int fullAlpha;
    static Bitmap[][] sharedFrames;
    static short[][] sharedParts;
    static int[] sharedCellX;
    static int[] sharedCellY;
    static int[] sharedCellFlags;
    int loopCount;
    
    public Animation() {
        this.loopCount = -1;
        this.semiTransparent = false;
    }
    
    /**
     * Reads one animation from array starting at offset n; multi-byte fields are little-endian.
     * Flag bits enable sections read in fixed order: 0x1 cell sizes, 0x100 parts and groups,
     * 0x10000 frame records, 0x1000000 palettes and pixels, 0x20000000 a packed image. On a short
     * or malformed buffer the exception is only printed and fields read so far stay set.
     */
    public void parse(final byte[] array, int n) {
        try {
            System.gc();
            short n2 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
            this.flags = ((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24));
            if ((this.flags & 0x1) != 0x0) {
                this.cellCount = ((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                if (this.cellCount > 0) {
                    // Bit 0x2 adds a signed origin pair before each cell's width and height.
                    if ((this.flags & 0x2) != 0x0) {
                        this.originX = new byte[this.cellCount];
                        this.originY = new byte[this.cellCount];
                    }
                    this.cellWidth = new byte[this.cellCount];
                    this.cellHeight = new byte[this.cellCount];
                    for (int i = 0; i < this.cellCount; ++i) {
                        if ((this.flags & 0x2) != 0x0) {
                            this.originX[i] = array[n++];
                            this.originY[i] = array[n++];
                        }
                        this.cellWidth[i] = array[n++];
                        this.cellHeight[i] = array[n++];
                    }
                }
            }
            if ((this.flags & 0x100) != 0x0) {
                int n3 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (n3 > 0) {
                    // Four shorts per part: low cell index byte, x, y, flag byte. Bit 0x400 widens
                    // x and y from signed bytes to 16 bits.
                    this.partData = new short[n3 << 2];
                    for (int j = 0; j < n3; ++j) {
                        this.partData[j << 2] = (short)array[n++];
                        if ((this.flags & 0x400) != 0x0) {
                            this.partData[(j << 2) + 1] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                            this.partData[(j << 2) + 2] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                        }
                        else {
                            this.partData[(j << 2) + 1] = (short)array[n++];
                            this.partData[(j << 2) + 2] = (short)array[n++];
                        }
                        this.partData[(j << 2) + 3] = (short)array[n++];
                    }
                }
                final int n4 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (n4 > 0) {
                    // Four bytes per rectangle: signed x, y, then unsigned width and height.
                    this.frameBounds = new byte[n4 << 2];
                    System.arraycopy(array, n, this.frameBounds, 0, this.frameBounds.length);
                    n += this.frameBounds.length;
                }
                final int n5 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (n5 > 0) {
                    this.partCount = new byte[n5];
                    this.partIndex = new short[n5];
                    int n6 = 0;
                    // frameOffsets is a running sum of each group's rectangle count, so group k
                    // owns rectangles frameOffsets[k] up to frameOffsets[k + 1] - 1; counts 2 and
                    // 3 give 0, 2, 5.
                    this.frameOffsets = new short[n5 + 1];
                    this.frameOffsets[0] = (short)n6;
                    for (int k = 0; k < n5; ++k) {
                        this.partCount[k] = array[n++];
                        ++n;
                        this.partIndex[k] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                        n6 += array[n++];
                        this.frameOffsets[k + 1] = (short)n6;
                    }
                    this.boundsData = new byte[n5 << 2];
                    System.arraycopy(array, n, this.boundsData, 0, this.boundsData.length);
                    n += this.boundsData.length;
                }
            }
            if ((this.flags & 0x10000) != 0x0) {
                int n7 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (n7 > 0) {
                    if ((this.flags & 0x40000) != 0x0) {
                        // Bit 0x40000 selects 7-byte records with 16-bit offsets; otherwise
                        // records are 5 bytes with one-byte offsets.
                        this.frameRecords = new byte[n7 * 7];
                    }
                    else {
                        this.frameRecords = new byte[n7 * 5];
                    }
                    System.arraycopy(array, n, this.frameRecords, 0, this.frameRecords.length);
                    n += this.frameRecords.length;
                }
                final int n8 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (n8 > 0) {
                    this.indexTable = new byte[n8];
                    this.frameIndexStart = new short[n8];
                    for (int l = 0; l < n8; ++l) {
                        this.indexTable[l] = array[n++];
                        ++n;
                        this.frameIndexStart[l] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    }
                }
            }
            if ((this.flags & 0x1000000) != 0x0) {
                final short n9 = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                this.paletteCount = (array[n++] & 0xFF);
                int std_ENTRY_COUNT = array[n++] & 0xFF;
                // An entry count byte of 0 means 256.
                if (std_ENTRY_COUNT == 0) {
                    std_ENTRY_COUNT = 256;
                }
                this.palettes = new int[this.paletteCount][];
                for (int n10 = 0; n10 < this.paletteCount; ++n10) {
                    this.palettes[n10] = new int[std_ENTRY_COUNT];
                    // The palette type picks how each 16-bit entry expands to ARGB and which value
                    // serves as transparentColor.
                    if (n9 == 17476) {
                        for (int n11 = 0; n11 < std_ENTRY_COUNT; ++n11) {
                            final int n12 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                            if ((n12 & 0xF000) != 0xF000) {
                                this.hasTransparency = true;
                            }
                            // Each 4-bit channel is copied into both nibbles of its 8-bit channel,
                            // so 0xF becomes 0xFF and 0x8 becomes 0x88; an alpha nibble below 0xF
                            // marks the animation as having transparency.
                            this.palettes[n10][n11] = (((n12 & 0xF000) << 16) | ((n12 & 0xF000) << 12) | ((n12 & 0xF00) << 12) | ((n12 & 0xF00) << 8) | ((n12 & 0xF0) << 8) | ((n12 & 0xF0) << 4) | ((n12 & 0xF) << 4) | (n12 & 0xF));
                        }
                        this.transparentColor = 15728880;
                    }
                    else if (n9 == 21781) {
                        for (int n13 = 0; n13 < std_ENTRY_COUNT; ++n13) {
                            final int n14 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                            int n15 = -16777216;
                            if ((n14 & 0x8000) != 0x8000) {
                                n15 = 0;
                                this.hasTransparency = true;
                            }
                            // Bit 15 is the only alpha information: set gives full alpha, clear
                            // gives alpha 0. Each 5-bit channel is shifted up by 3, so 31 becomes
                            // 248.
                            this.palettes[n10][n13] = (n15 | ((n14 & 0x7C00) << 9) | ((n14 & 0x3E0) << 6) | ((n14 & 0x1F) << 3));
                        }
                        this.transparentColor = 16253176;
                    }
                }
                this.pixelFormat = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                if (this.pixelFormat == 25840) {
                    // low bits of a run code index the palette, the rest hold the run length
                    int n16 = std_ENTRY_COUNT - 1;
                    this.codeMask = 1;
                    this.codeShift = 0;
                    // Counts the bits needed for an index below the entry count: 16 entries give
                    // codeMask 15 and codeShift 4, so code byte 53 selects entry 5 and repeats it
                    // 3 + 1 = 4 times.
                    while (n16 != 0) {
                        n16 >>= 1;
                        this.codeMask <<= 1;
                        ++this.codeShift;
                    }
                    --this.codeMask;
                }
                // Two passes over the same cell chunks: the first walks a separate cursor to sum
                // sizes and record each cell's start, so pixelIndices is allocated once at full
                // size; the second copies. Each chunk is a 16-bit length followed by that many
                // bytes.
                if (this.cellCount > 0) {
                    this.pixelOffsets = new int[this.cellCount];
                    int n18 = 0;
                    int n19 = n;
                    for (int n20 = 0; n20 < this.cellCount; ++n20) {
                        final int n21 = (array[n19++] & 0xFF) + ((array[n19++] & 0xFF) << 8);
                        this.pixelOffsets[n20] = n18;
                        n19 += n21;
                        n18 += n21;
                    }
                    this.pixelIndices = new byte[n18];
                    for (int n22 = 0; n22 < this.cellCount; ++n22) {
                        final int n23 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                        System.arraycopy(array, n, this.pixelIndices, this.pixelOffsets[n22], n23);
                        n += n23;
                    }
                }
            }
            if ((this.flags & 0x20000000) != 0x0) {
                final int n24 = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                // In this mode pixelIndices holds one template image that buildFrame patches per
                // palette, not per-cell pixel data.
                this.pixelIndices = new byte[n24];
                System.arraycopy(array, n, this.pixelIndices, 0, n24);
                n += n24;
                this.paletteCount = (array[n++] & 0xFF);
                this.colorCount = (array[n++] & 0xFF);
                if (this.colorCount == 0) {
                    this.colorCount = 256;
                }
                // Per palette the blob holds a chunk of colorCount * 3 + 4 bytes followed by one
                // of colorCount + 4 bytes; 16 colours give 52 + 20 = 72 bytes per palette.
                final int n25 = this.colorCount * 3 + 4;
                final int n26 = this.colorCount + 4;
                this.packedImages = new byte[this.paletteCount * (n25 + n26)];
                System.arraycopy(array, n, this.packedImages, 0, this.paletteCount * (n25 + n26));
                n += this.paletteCount * (n25 + n26);
            }
            System.gc();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * After this decodePixels returns null and packed-image frames can no longer be built, so call
     * it only after buildFrame.
     */
    public void clearPixelData() {
        this.pixelIndices = null;
        this.pixelOffsets = null;
        if ((this.flags & 0x20000000) != 0x0) {
            this.packedImages = null;
        }
        System.gc();
    }
    
    /**
     * Builds bitmaps for palette n, cells n2 to n3 inclusive, where -1 means the last cell. A
     * non-negative n4 reuses palette n4's bitmaps for the range, so palette n4 must already be
     * built.
     */
    public void buildFrame(final int n, final int n2, int n3, final int n4) {
        if (n3 == -1) {
            n3 = this.cellCount - 1;
        }
        if (this.frames == null) {
            this.frames = new Bitmap[this.paletteCount][];
        }
        if ((this.useMask || this.secondaryLayer) && this.maskFrameCache == null) {
            this.maskFrameCache = new Bitmap[2][];
        }
        if ((this.flags & 0x1000000) != 0x0) {
            if (this.frames[n] == null) {
                this.frames[n] = new Bitmap[this.cellCount];
            }
            if ((this.useMask || this.secondaryLayer) && this.maskFrameCache[n] == null) {
                this.maskFrameCache[n] = new Bitmap[this.cellCount];
            }
            if (n4 >= 0) {
                for (int i = n2; i <= n3; ++i) {
                    this.frames[n][i] = this.frames[n4][i];
                }
            }
            else {
                final int currentFrame = this.currentFrame;
                // decodePixels reads palettes[currentFrame], so currentFrame is switched to the
                // target palette for the decode and restored after.
                this.currentFrame = n;
                System.gc();
                for (int j = n2; j <= n3; ++j) {
                    final int n5 = this.cellWidth[j] & 0xFF;
                    final int n6 = this.cellHeight[j] & 0xFF;
                    if (n5 > 0 && n6 > 0) {
                        Object alphaData = null;
                        Object shadowData = null;
                        final int[] pixels = this.decodePixels(j, 0);
                        if (pixels != null || alphaData != null) {
                            boolean b = false;
                            final int n7 = n5 * n6;
                            // Any pixel whose alpha is not 0xFF makes the bitmap keep an alpha
                            // channel.
                            for (int k = 0; k < n7; ++k) {
                                if ((pixels[k] & 0xFF000000) != 0xFF000000) {
                                    b = true;
                                    break;
                                }
                            }
                            if (!this.useMask && !this.secondaryLayer) {
                                this.frames[n][j] = Bitmap.createFromRgb(pixels, n5, n6, b);
                            }
                            else {
                                // maskFrameCache has only two rows, so n must be 0 or 1 in mask
                                // and secondary-layer modes.
                                this.maskFrameCache[n][j] = Bitmap.createFromRgb(pixels, n5, n6, b);
                            }
                            alphaData = null;
                        }
                    }
                }
                System.gc();
                this.currentFrame = currentFrame;
            }
        }
        if ((this.flags & 0x20000000) != 0x0) {
            if (this.frames[n] == null) {
                this.frames[n] = new Bitmap[1];
            }
            final int l = this.colorCount * 3 + 4;
            final int n9 = this.colorCount + 4;
            // The palette chunks go into the template at byte 41 and at 41 + l + 8 before the
            // whole buffer is decoded; with 16 colours that is 41 and 101.
            System.arraycopy(this.packedImages, n * (l + n9), this.pixelIndices, 41, l);
            System.arraycopy(this.packedImages, n * (l + n9) + l, this.pixelIndices, 41 + l + 8, n9);
            this.frames[n][0] = Bitmap.createFromBytes(this.pixelIndices, 0, this.pixelIndices.length);
        }
        System.gc();
    }
    
    public int getFrameDelay(final int n, final int n2) {
        if ((this.flags & 0x40000) != 0x0) {
            return this.frameRecords[(this.frameIndexStart[n] + n2) * 7 + 1] & 0xFF;
        }
        return this.frameRecords[(this.frameIndexStart[n] + n2) * 5 + 1] & 0xFF;
    }
    
    public int getFrameCount(final int n) {
        return this.indexTable[n] & 0xFF;
    }
    
    short getPartX(final int n, final int n2) {
        // + binds tighter than <<, so this is record (first part of group n + n2) * 4.
        final int n3 = this.partIndex[n] + n2 << 2;
        return this.partData[n3 + 1];
    }
    
    short getPartY(final int n, final int n2) {
        final int n3 = this.partIndex[n] + n2 << 2;
        return this.partData[n3 + 2];
    }
    
    int getPartWidth(final int n, final int n2) {
        final int n3 = this.partIndex[n] + n2 << 2;
        // The cell index has 10 bits: the low byte of the first short plus the top two flag bits
        // moved to bits 8 and 9, so low byte 5 with flag bits 0x40 gives 5 + 256 = 261.
        return this.cellWidth[(this.partData[n3] & 0xFF) | ((this.partData[n3 + 3] & 0xFF & 0xC0) << 2)] & 0xFF;
    }
    
    int getPartHeight(final int n, final int n2) {
        final int n3 = this.partIndex[n] + n2 << 2;
        return this.cellHeight[(this.partData[n3] & 0xFF) | ((this.partData[n3 + 3] & 0xFF & 0xC0) << 2)] & 0xFF;
    }
    
    public void computeTransformedBounds(final short[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        int n7;
        if ((this.flags & 0x40000) != 0x0) {
            n7 = (this.frameIndexStart[n] + n2) * 7;
        }
        else {
            n7 = (this.frameIndexStart[n] + n2) * 5;
        }
        final int n8;
        if ((this.flags & 0x40000) != 0x0) {
            // Byte 0 is the low 8 bits of the group index; the top two bits of the last record
            // byte add bits 8 and 9.
            n8 = (this.frameRecords[n7] & 0xFF) | ((this.frameRecords[n7 + 6] & 0xC0) << 2);
        }
        else {
            n8 = (this.frameRecords[n7] & 0xFF) | ((this.frameRecords[n7 + 4] & 0xC0) << 2);
        }
        int n9;
        int n10;
        if ((this.flags & 0x40000) != 0x0) {
            if ((n4 & 0x1) != 0x0) {
                // In 7-byte records the offset is 16-bit little-endian with a signed high byte, so
                // bytes 0x10, 0xFF give 16 - 256 = -240; in 5-byte records it is one signed byte.
                n9 = n5 + ((this.frameRecords[n7 + 2] & 0xFF) + (this.frameRecords[n7 + 3] << 8));
            }
            else {
                n9 = n5 - ((this.frameRecords[n7 + 2] & 0xFF) + (this.frameRecords[n7 + 3] << 8));
            }
            if ((n4 & 0x2) != 0x0) {
                n10 = n6 + ((this.frameRecords[n7 + 4] & 0xFF) + (this.frameRecords[n7 + 5] << 8));
            }
            else {
                n10 = n6 - ((this.frameRecords[n7 + 4] & 0xFF) + (this.frameRecords[n7 + 5] << 8));
            }
        }
        else {
            if ((n4 & 0x1) != 0x0) {
                n9 = n5 + this.frameRecords[n7 + 2];
            }
            else {
                n9 = n5 - this.frameRecords[n7 + 2];
            }
            if ((n4 & 0x2) != 0x0) {
                n10 = n6 + this.frameRecords[n7 + 3];
            }
            else {
                n10 = n6 - this.frameRecords[n7 + 3];
            }
        }
        if ((this.flags & 0x40000) != 0x0) {
            // The record's low four flip bits are XORed with the caller's, so a mirrored record
            // inside a mirrored parent ends up unmirrored.
            this.computeBounds(array, n8, n3, n4 ^ (this.frameRecords[n7 + 6] & 0xF), n9, n10);
        }
        else {
            this.computeBounds(array, n8, n3, n4 ^ (this.frameRecords[n7 + 4] & 0xF), n9, n10);
        }
    }
    
    /**
     * Writes left, top, right, bottom into array[0..3]. With n2 set it takes rectangle n2 of group
     * n; with n2 == -1 it unions the group's parts when part offsets are 16-bit, else reads the
     * group's boundsData.
     */
    public void computeBounds(final short[] array, final int n, final int n2, final int n3, final int n4, final int n5) {
        if (n2 != -1) {
            final int n6 = n2 + this.frameOffsets[n];
            if (this.frameOffsets[n + 1] <= n6) {
                // A rectangle index past the group's range yields an empty rectangle at 0,0.
                array[3] = (array[2] = (array[1] = (array[0] = 0)));
                return;
            }
            int n7 = n6 << 2;
            final byte b = this.frameBounds[n7++];
            final byte b2 = this.frameBounds[n7++];
            final int n8 = this.frameBounds[n7++] & 0xFF;
            final int n9 = this.frameBounds[n7++] & 0xFF;
            int n10;
            // A set bit mirrors the rectangle about the origin: x -3 and width 10 with n4 = 0 give
            // left -3, right 7 unflipped and left -7, right 3 flipped.
            if ((n3 & 0x1) != 0x0) {
                n10 = n4 + (b + n8);
            }
            else {
                n10 = n4 - b;
            }
            int n11;
            if ((n3 & 0x2) != 0x0) {
                n11 = n5 + (b2 + n9);
            }
            else {
                n11 = n5 - b2;
            }
            array[0] = (short) - n10;
            array[1] = (short) - n11;
            array[2] = (short)(array[0] + n8);
            array[3] = (short)(array[1] + n9);
        }
        else if ((this.flags & 0x400) != 0x0) {
            // The running box starts as the point 0,0, so the union always contains the origin.
            // n12, n13 track the minimum corner and n14, n15 the extent from it.
            short n12 = 0;
            short n13 = 0;
            int n14 = 0;
            int n15 = 0;
            for (int n16 = this.partCount[n] & 0xFF, i = 0; i < n16; ++i) {
                this.computePartBounds(array, n, i);
                if (array[0] < n12) {
                    // Moving the minimum corner grows the extent by the same amount so the old far
                    // edge stays covered.
                    n14 = n12 + n14 - array[0];
                    n12 = array[0];
                }
                if (array[1] < n13) {
                    n15 = n13 + n15 - array[1];
                    n13 = array[1];
                }
                if (array[2] > n12 + n14) {
                    n14 = array[2] - n12;
                }
                if (array[3] > n13 + n15) {
                    n15 = array[3] - n13;
                }
            }
            int n17;
            if ((n3 & 0x1) != 0x0) {
                n17 = n4 + (n12 + n14);
            }
            else {
                n17 = n4 - n12;
            }
            int n18;
            if ((n3 & 0x2) != 0x0) {
                n18 = n5 + (n13 + n15);
            }
            else {
                n18 = n5 - n13;
            }
            array[0] = (short) - n17;
            array[1] = (short) - n18;
            array[2] = (short)(array[0] + n14);
            array[3] = (short)(array[1] + n15);
        }
        else {
            int n19 = n << 2;
            // boundsData holds four signed bytes per group: x, y, width, height.
            array[0] = (short)(this.boundsData[n19++] - n4);
            array[1] = (short)(this.boundsData[n19++] - n5);
            array[2] = (short)(array[0] + this.boundsData[n19++]);
            array[3] = (short)(array[1] + this.boundsData[n19++]);
        }
    }
    
    void computePartBounds(final short[] array, final int n, final int n2) {
        final int n3 = this.partIndex[n] + n2 << 2;
        final int n4 = this.partData[n3 + 3] & 0xFF;
        final int n5 = n4 & 0x10;
        final int n6 = (this.partData[n3] & 0xFF) | ((n4 & 0xC0) << 2);
        // Flag bit 0x10 makes the part a reference to another group, whose bounds are computed
        // recursively; otherwise it is one cell at its stored x, y.
        if (n5 != 0) {
            this.computeBounds(array, n6, -1, 0, 0, 0);
        }
        else {
            array[0] = this.getPartX(n, n2);
            array[1] = this.getPartY(n, n2);
            array[2] = (short)(array[0] + this.getPartWidth(n, n2));
            array[3] = (short)(array[1] + this.getPartHeight(n, n2));
        }
    }
    
    public void getCellBounds(final short[] array, final int n, final int n2) {
        array[0] = (array[1] = 0);
        array[2] = (short)(this.cellWidth[n] & 0xFF);
        array[3] = (short)(this.cellHeight[n] & 0xFF);
    }
    
    public void drawTransformedFrame(final Graphics2D graphics2D, final int n, final int n2, final int n3, final int n4, final int n5, int n6, int n7) {
        int n8;
        if ((this.flags & 0x40000) != 0x0) {
            n8 = (this.frameIndexStart[n] + n2) * 7;
        }
        else {
            n8 = (this.frameIndexStart[n] + n2) * 5;
        }
        final int n9;
        if ((this.flags & 0x40000) != 0x0) {
            n9 = (this.frameRecords[n8] & 0xFF) | ((this.frameRecords[n8 + 6] & 0xC0) << 2);
        }
        else {
            n9 = (this.frameRecords[n8] & 0xFF) | ((this.frameRecords[n8 + 4] & 0xC0) << 2);
        }
        // Here offsets are added when the flip bit is clear, the reverse of
        // computeTransformedBounds. In 5-byte records the offset is folded into n6 and n7 instead,
        // which are subtracted from the position and also passed down.
        int n10;
        int n11;
        if ((this.flags & 0x40000) != 0x0) {
            if ((n5 & 0x1) != 0x0) {
                n10 = n3 - ((this.frameRecords[n8 + 2] & 0xFF) + (this.frameRecords[n8 + 3] << 8));
            }
            else {
                n10 = n3 + ((this.frameRecords[n8 + 2] & 0xFF) + (this.frameRecords[n8 + 3] << 8));
            }
            if ((n5 & 0x2) != 0x0) {
                n11 = n4 - ((this.frameRecords[n8 + 4] & 0xFF) + (this.frameRecords[n8 + 5] << 8));
            }
            else {
                n11 = n4 + ((this.frameRecords[n8 + 4] & 0xFF) + (this.frameRecords[n8 + 5] << 8));
            }
        }
        else {
            if ((n5 & 0x1) != 0x0) {
                n6 += this.frameRecords[n8 + 2];
            }
            else {
                n6 -= this.frameRecords[n8 + 2];
            }
            if ((n5 & 0x2) != 0x0) {
                n7 += this.frameRecords[n8 + 3];
            }
            else {
                n7 -= this.frameRecords[n8 + 3];
            }
            n10 = n3;
            n11 = n4;
        }
        if ((this.flags & 0x40000) != 0x0) {
            this.drawCellParts(graphics2D, n9, n10 - n6, n11 - n7, n5 ^ (this.frameRecords[n8 + 6] & 0xF), n6, n7);
        }
        else {
            this.drawCellParts(graphics2D, n9, n10 - n6, n11 - n7, n5 ^ (this.frameRecords[n8 + 4] & 0xF), n6, n7);
        }
    }
    
    public void drawCellParts(final Graphics2D graphics2D, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // Parts draw in stored order, so later parts paint over earlier ones.
        for (int partCount = this.partCount[n] & 0xFF, i = 0; i < partCount; ++i) {
            this.drawPart(graphics2D, n, i, n2, n3, n4, n5, n6);
        }
    }
    
    void drawPart(final Graphics2D graphics2D, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final int n8 = this.partIndex[n] + n2 << 2;
        final int n9 = this.partData[n8 + 3] & 0xFF;
        final int n10 = n9 & 0x10;
        final int n11 = (this.partData[n8] & 0xFF) | ((n9 & 0xC0) << 2);
        int n12;
        if ((n5 & 0x1) != 0x0) {
            // When mirrored, the part's offset is subtracted so the layout mirrors around the
            // parent's position.
            n12 = n3 - this.partData[n8 + 1];
        }
        else {
            n12 = n3 + this.partData[n8 + 1];
        }
        int n13;
        if ((n5 & 0x2) != 0x0) {
            n13 = n4 - this.partData[n8 + 2];
        }
        else {
            n13 = n4 + this.partData[n8 + 2];
        }
        if (n10 != 0) {
            // A nested group inherits the combined flips, and its parts are placed relative to
            // this part's position.
            this.drawCellParts(graphics2D, n11, n12, n13, n5 ^ (n9 & 0xF), n6, n7);
        }
        else {
            if ((n5 & 0x1) != 0x0) {
                // A mirrored cell is shifted back by its size so it covers the span on the other
                // side of its anchor.
                n12 -= (this.cellWidth[n11] & 0xFF);
            }
            if ((n5 & 0x2) != 0x0) {
                n13 -= (this.cellHeight[n11] & 0xFF);
            }
            // These pairs of incoming flips and the whole flag byte use fixed transform codes and
            // x shifts instead of the XOR of the flip bits; all eight flag bits are compared, so
            // any set high bit skips them.
            if (n5 == 1 && n9 == 5) {
                this.drawCell(graphics2D, n11, n12, n13, 8);
            }
            else if (n5 == 1 && n9 == 7) {
                this.drawCell(graphics2D, n11, n12 + 20, n13, 5);
            }
            else if (n5 == 0 && n9 == 7) {
                this.drawCell(graphics2D, n11, n12 - 10, n13, 5);
            }
            else if (n5 == 0 && n9 == 6) {
                this.drawCell(graphics2D, n11, n12, n13, 7);
            }
            else {
                this.drawCell(graphics2D, n11, n12, n13, n5 ^ (n9 & 0xF));
            }
        }
    }
    
    /**
     * Draws cell n at n2, n3 with transform code n4. The cached bitmap comes from maskFrameCache
     * row 0 in mask mode, row 1 in secondary-layer mode, else frames for the current palette;
     * without one the cell is decoded and drawn as raw pixels.
     */
    public void drawCell(final Graphics2D graphics2D, final int n, int n2, int n3, final int n4) {
        int n5 = this.cellWidth[n] & 0xFF;
        int n6 = this.cellHeight[n] & 0xFF;
        if (n5 <= 0 || n6 <= 0) {
            return;
        }
        Bitmap bitmap2 = null;
        Object bitmap = null;
        if (this.useMask) {
            bitmap2 = this.maskFrameCache[0][n];
        }
        else if (this.secondaryLayer) {
            bitmap2 = this.maskFrameCache[1][n];
        }
        else if (this.frames != null && this.frames[this.currentFrame] != null) {
            if ((this.flags & 0x20000000) != 0x0) {
                bitmap2 = this.frames[this.currentFrame][0];
            }
            else {
                bitmap2 = this.frames[this.currentFrame][n];
            }
        }
        // Mask mode never falls back to decoding; an unbuilt mask cell is skipped.
        if (this.useMask && bitmap2 == null) {
            return;
        }
        if (bitmap2 == null && bitmap == null) {
            Object alphaData = null;
            Object shadowData = null;
            final int[] pixels = this.decodePixels(n, n4);
            if (pixels == null && shadowData == null) {
                return;
            }
            if (n5 + n2 > 0 && n6 + n3 > 0) {
                int n7 = 0;
                int w = n5;
                // Clips off-screen rows and columns by moving the start offset while keeping the
                // row stride at the full width: a cell 10 wide at y = -2 starts at pixel 20 and
                // loses two rows.
                if (n3 < 0) {
                    n7 -= n3 * n5;
                    n6 += n3;
                    n3 = 0;
                }
                if (n2 < 0) {
                    n7 -= n2;
                    n5 += n2;
                    n2 = 0;
                }
                graphics2D.drawRgb(pixels, n7, w, n2, n3, n5, n6, this.hasTransparency);
            }
            alphaData = null;
            return;
        }
        int n8 = bitmap2.getWidth();
        int n9 = bitmap2.getHeight();
        int n10 = 0;
        int n11 = 0;
        // Packed-image mode draws a region of one shared bitmap, taking its origin from the origin
        // tables filled only under flag 0x2.
        if ((this.flags & 0x20000000) != 0x0) {
            n10 = (this.originX[n] & 0xFF);
            n11 = (this.originY[n] & 0xFF);
            n8 = (this.cellWidth[n] & 0xFF);
            n9 = (this.cellHeight[n] & 0xFF);
        }
        // Codes 5 and 6 both map to draw transform 7.
        switch (n4) {
            case 0: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 0, n2, n3, 0);
                break;
            }
            case 1: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 2, n2, n3, 0);
                break;
            }
            case 2: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 1, n2, n3, 0);
                break;
            }
            case 3: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 3, n2, n3, 0);
                break;
            }
            case 4: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 5, n2, n3, 0);
                break;
            }
            case 5: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 7, n2, n3, 0);
                break;
            }
            case 6: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 7, n2, n3, 0);
                break;
            }
            case 7: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 4, n2, n3, 0);
                break;
            }
            case 8: {
                graphics2D.drawImage(bitmap2, n10, n11, n8, n9, 6, n2, n3, 0);
                break;
            }
        }
    }
    
    /**
     * Returns the ARGB pixels of cell n for palette currentFrame, mirrored by n2, or null once
     * pixel data is cleared or the palette is missing.
     */
    int[] decodePixels(final int n, final int n2) {
        if (this.pixelIndices == null || this.pixelOffsets == null) {
            return null;
        }
        final int n3 = this.cellWidth[n] & 0xFF;
        final int n4 = this.cellHeight[n] & 0xFF;
        // Seven spare slots take the overshoot of the packed formats, which write 2, 4 or 8 pixels
        // from one byte before the count is checked again.
        final int[] array = new int[n3 * n4 + 7];
        final int[] array2 = this.palettes[this.currentFrame];
        if (array2 == null) {
            return null;
        }
        final byte[] pixelIndices = this.pixelIndices;
        int n5 = this.pixelOffsets[n];
        int n6 = 0;
        final int n7 = n3 * n4;
        // Each byte is a run code split by codeMask and codeShift. The branch is chosen by
        // semiTransparent, then useMask, then tinted.
        if (this.pixelFormat == 25840) {
            if (this.semiTransparent) {
                while (n6 < n7) {
                    final int n8 = pixelIndices[n5++] & 0xFF;
                    final int n9 = array2[n8 & this.codeMask];
                    // The run field holds the length minus one, so counting down to zero writes
                    // one more pixel than the high bits say.
                    for (int i = n8 >> this.codeShift; i >= 0; --i) {
                        // ANDing the alpha byte with 0xAA lowers full alpha 0xFF to 0xAA.
                        array[n6++] = (n9 & 0xAAFFFFFF);
                    }
                }
            }
            else if (this.useMask) {
                while (n6 < n7) {
                    final int n10 = pixelIndices[n5++] & 0xFF;
                    final int n11 = array2[n10 & this.codeMask];
                    for (int j = n10 >> this.codeShift; j >= 0; --j) {
                        if (n11 != this.transparentColor) {
                            // Keeps green and blue and takes red and alpha from tintColor; the
                            // transparent colour passes through unchanged.
                            array[n6++] = ((n11 & 0xFFFF) | (this.tintColor << 16) | (this.tintColor << 24));
                        }
                        else {
                            array[n6++] = n11;
                        }
                    }
                }
            }
            else if (this.tinted) {
                while (n6 < n7) {
                    final int n12 = pixelIndices[n5++] & 0xFF;
                    final int n13 = array2[n12 & this.codeMask];
                    for (int k = n12 >> this.codeShift; k >= 0; --k) {
                        if (n13 != this.transparentColor) {
                            // Forces blue to 0xFF and takes alpha from tintColor.
                            array[n6++] = ((n13 & 0xFFFFFF) | 0xFF | this.tintColor << 24);
                        }
                        else {
                            array[n6++] = n13;
                        }
                    }
                }
            }
            else {
                while (n6 < n7) {
                    final int n14 = pixelIndices[n5++] & 0xFF;
                    final int n15 = array2[n14 & this.codeMask];
                    for (int l = n14 >> this.codeShift; l >= 0; --l) {
                        array[n6++] = n15;
                    }
                }
            }
        }
        else if (this.pixelFormat == 10225) {
            while (n6 < n7) {
                final int n16 = pixelIndices[n5++] & 0xFF;
                // Bytes above 127 are a run: the next byte's entry repeated (byte - 128) times, so
                // 0x83, 7 gives three pixels of entry 7; smaller bytes are single indices.
                if (n16 > 127) {
                    final int n17 = array2[pixelIndices[n5++] & 0xFF];
                    int n18 = n16 - 128;
                    while (n18-- > 0) {
                        array[n6++] = n17;
                    }
                }
                else {
                    array[n6++] = array2[n16];
                }
            }
        }
        else if (this.pixelFormat == 22258) {
            // The reverse split of format 10225: bytes above 127 are followed by (byte - 128)
            // literal indices, smaller bytes repeat the next index that many times.
            if (this.secondaryLayer) {
                while (n6 < n7) {
                    final int n19 = pixelIndices[n5++] & 0xFF;
                    if (n19 > 127) {
                        for (int n20 = n19 - 128; n20-- > 0; ++n5) {
                            final int n21 = array2[pixelIndices[n5] & 0xFF];
                            if (n21 != this.transparentColor) {
                                array[n6++] = ((n21 & 0xFFFF) | (this.tintColor << 16) | (this.tintColor << 24));
                            }
                            else {
                                array[n6++] = n21;
                            }
                        }
                    }
                    else {
                        final int n22 = array2[pixelIndices[n5++] & 0xFF];
                        for (int n23 = n19; n23-- > 0; ++n6) {
                            if (n22 != this.transparentColor) {
                                array[n6] = ((n22 & 0xFFFF) | (this.tintColor << 16) | (this.tintColor << 24));
                            }
                            else {
                                array[n6] = n22;
                            }
                        }
                    }
                }
            }
            else if (this.useMask) {
                while (n6 < n7) {
                    final int n24 = pixelIndices[n5++] & 0xFF;
                    if (n24 > 127) {
                        for (int n25 = n24 - 128; n25-- > 0; ++n5) {
                            final int n26 = array2[pixelIndices[n5] & 0xFF];
                            if (n26 != this.transparentColor) {
                                // Here tintColor is ORed into the low bits as well as the alpha
                                // byte.
                                array[n6++] = ((n26 & 0xFFFFFF) | this.tintColor | this.tintColor << 24);
                            }
                            else {
                                array[n6++] = n26;
                            }
                        }
                    }
                    else {
                        final int n27 = array2[pixelIndices[n5++] & 0xFF];
                        for (int n28 = n24; n28-- > 0; ++n6) {
                            if (n27 != this.transparentColor) {
                                array[n6] = ((n27 & 0xFFFFFF) | this.tintColor | this.tintColor << 24);
                            }
                            else {
                                array[n6] = n27;
                            }
                        }
                    }
                }
            }
            else {
                while (n6 < n7) {
                    final int n29 = pixelIndices[n5++] & 0xFF;
                    if (n29 > 127) {
                        for (int n30 = n29 - 128; n30-- > 0; ++n5) {
                            array[n6++] = array2[pixelIndices[n5] & 0xFF];
                        }
                    }
                    else {
                        final int n31 = array2[pixelIndices[n5++] & 0xFF];
                        for (int n32 = n29; n32-- > 0; ) {
                            array[n6++] = n31;
                        }
                    }
                }
            }
        }
        else if (this.pixelFormat == 5632) {
            while (n6 < n7) {
                // Packed formats read the most significant bits first: two 4-bit, four 2-bit or
                // eight 1-bit indices per byte.
                array[n6++] = array2[pixelIndices[n5] >> 4 & 0xF];
                array[n6++] = array2[pixelIndices[n5] & 0xF];
                ++n5;
            }
        }
        else if (this.pixelFormat == 1024) {
            while (n6 < n7) {
                array[n6++] = array2[pixelIndices[n5] >> 6 & 0x3];
                array[n6++] = array2[pixelIndices[n5] >> 4 & 0x3];
                array[n6++] = array2[pixelIndices[n5] >> 2 & 0x3];
                array[n6++] = array2[pixelIndices[n5] & 0x3];
                ++n5;
            }
        }
        else if (this.pixelFormat == 512) {
            while (n6 < n7) {
                array[n6++] = array2[pixelIndices[n5] >> 7 & 0x1];
                array[n6++] = array2[pixelIndices[n5] >> 6 & 0x1];
                array[n6++] = array2[pixelIndices[n5] >> 5 & 0x1];
                array[n6++] = array2[pixelIndices[n5] >> 4 & 0x1];
                array[n6++] = array2[pixelIndices[n5] >> 3 & 0x1];
                array[n6++] = array2[pixelIndices[n5] >> 2 & 0x1];
                array[n6++] = array2[pixelIndices[n5] >> 1 & 0x1];
                array[n6++] = array2[pixelIndices[n5] & 0x1];
                ++n5;
            }
        }
        else if (this.pixelFormat == 22018) {
            while (n6 < n7) {
                array[n6++] = array2[pixelIndices[n5++] & 0xFF];
            }
        }
        // Mirroring runs only while loopCount is negative, as the constructor leaves it.
        if (this.loopCount < 0) {
            // bit 0 mirrors horizontally, bit 1 vertically
            if ((n2 & 0x1) != 0x0) {
                // Swaps column pairs from both ends inward within every row.
                for (int n33 = 0, n34 = n3 - 1; n33 < n34; ++n33, --n34) {
                    for (int n35 = 0; n35 < n7; n35 += n3) {
                        final int n36 = array[n35 + n33];
                        array[n35 + n33] = array[n35 + n34];
                        array[n35 + n34] = n36;
                    }
                }
            }
            if ((n2 & 0x2) != 0x0) {
                // Swaps whole rows from top and bottom inward.
                for (int n37 = 0, n38 = (n4 - 1) * n3; n37 < n38; n37 += n3, n38 -= n3) {
                    for (int n39 = 0; n39 < n3; ++n39) {
                        final int n40 = array[n37 + n39];
                        array[n37 + n39] = array[n38 + n39];
                        array[n38 + n39] = n40;
                    }
                }
            }
        }
        return array;
    }
    
    public void setCurrentFrame(final int currentFrame) {
        this.currentFrame = currentFrame;
    }
    
    static {
        Animation.fullAlpha = 255;
        Animation.sharedFrames = new Bitmap[3][];
        Animation.sharedParts = new short[3][];
        Animation.sharedCellX = new int[3];
        Animation.sharedCellY = new int[3];
        Animation.sharedCellFlags = new int[3];
    }
}
