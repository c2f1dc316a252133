/*
 * Parses a little-endian binary blob of sprite cells, part groups, per-animation frame records,
 * palettes and packed pixel data into arrays, then turns them into Bitmaps and draws them. parse
 * fills the fields section by section according to flag bits, and buildFrame runs decodePixels
 * over each cell to cache one bitmap row per palette. For drawing, drawTransformedFrame resolves
 * an animation frame to a group, drawCellParts and drawPart walk that group's parts recursively
 * while composing flips, and drawCell blits a cached bitmap or freshly decoded pixels.
 * currentFrame picks the palette that decodePixels reads and the bitmap row that drawCell uses,
 * and useMask, secondaryLayer and tinted change both the cache that is read and how colours are
 * rewritten. parse must run first, and bitmaps must be built before clearPixelData drops the pixel
 * data.
 */
package unnamed;

public class Animation
{
    /**
     * Count of cells, read as 16 bits only when flag bit 0x1 is set, otherwise 0; it sizes the
     * cell arrays, pixelOffsets and each row of frames.
     */
    int cellCount;
    /**
     * Allocated only when flag bit 0x2 is set; in template mode drawCell uses originX and originY
     * as the cell's top-left corner inside the single shared bitmap.
     */
    byte[] originX;
    byte[] originY;
    /**
     * Stored as signed bytes but always read with & 0xFF, so cell sizes run 0 to 255.
     */
    byte[] cellWidth;
    byte[] cellHeight;
    /**
     * Number of parts in each group, read unsigned.
     */
    byte[] partCount;
    /**
     * Index of each group's first four-short record in partData; part p of group g sits at
     * (partIndex[g] + p) * 4.
     */
    short[] partIndex;
    /**
     * Running totals of rectangle counts, one longer than the group count, so group g owns
     * frameBounds rectangles frameOffsets[g] up to frameOffsets[g + 1] - 1; counts 2 and 3 give 0,
     * 2, 5.
     */
    short[] frameOffsets;
    /**
     * Four bytes per rectangle: signed x and y, then width and height read unsigned.
     */
    byte[] frameBounds;
    /**
     * Four bytes per group used by the last branch of computeBounds: x, y, width, height, all read
     * as signed bytes.
     */
    byte[] boundsData;
    /**
     * Four shorts per part: low byte of a cell or group index, x offset, y offset, then a flag
     * byte whose 0xC0 bits give index bits 8 and 9, whose 0x10 bit marks a group reference and
     * whose low nibble is a transform XORed into the flip.
     */
    short[] partData;
    /**
     * Frame count of each animation, read unsigned by getFrameCount.
     */
    byte[] indexTable;
    /**
     * Index of each animation's first record in frameRecords; frame f of animation a is record
     * frameIndexStart[a] + f.
     */
    short[] frameIndexStart;
    /**
     * Records of 7 bytes when flag 0x40000 is set, else 5: byte 0 is the group's low byte, byte 1
     * the delay, then x and y offsets (16-bit in bytes 2 to 5, or signed bytes 2 and 3), and a
     * last byte holding group index bits in 0xC0 and a transform nibble.
     */
    byte[] frameRecords;
    /**
     * One ARGB int array per palette, each entryCount long.
     */
    int[][] palettes;
    /**
     * Template mode only: per palette, a colour chunk followed by an alpha chunk, spliced into the
     * pixelIndices template by buildFrame.
     */
    byte[] packedImages;
    int paletteCount;
    int colorCount;
    /**
     * Selects the palette read by decodePixels and the row of frames read by drawCell.
     */
    public int currentFrame;
    /**
     * Set by parse when any palette entry is not fully opaque, and passed to drawRgb when drawing
     * unbuffered pixels.
     */
    boolean hasTransparency;
    int flags;
    /**
     * Chooses the decoder branch in decodePixels; any value it does not test yields an all-zero
     * pixel array.
     */
    short pixelFormat;
    /**
     * Only set for the run-length format 25840; codeMask picks the palette index out of a code
     * byte and codeShift moves the run length down.
     */
    int codeMask;
    int codeShift;
    /**
     * The pixel streams of every cell concatenated, or in template mode an encoded image that
     * buildFrame patches and hands to Bitmap.createFromBytes.
     */
    byte[] pixelIndices;
    /**
     * Start of each cell's stream in pixelIndices; decodePixels returns null once this is cleared.
     */
    int[] pixelOffsets;
    /**
     * Per palette, one bitmap per cell, or a single bitmap at index 0 in template mode; rows stay
     * null until buildFrame builds them.
     */
    public Bitmap[][] frames;
    /**
     * Two rows indexed by palette number: drawCell reads row 0 in mask mode and row 1 in
     * secondary-layer mode.
     */
    Bitmap[][] maskFrameCache;
    /**
     * ORed into the colour bytes of recoloured pixels without masking, so a value above 255 spills
     * into neighbouring bytes.
     */
    public int tintColor;
    public boolean useMask;
    /**
     * Fixed per palette type by parse; recolouring branches in decodePixels copy a pixel equal to
     * it unchanged.
     */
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
    /**
     * The constructor sets -1, and decodePixels applies the flip only while this is negative.
     */
    int loopCount;
    
    /**
     * All arrays stay null until parse fills them.
     */
    public Animation() {
        this.loopCount = -1;
        this.semiTransparent = false;
    }
    
    /**
     * Reads from array starting at offset n, every multi-byte value little-endian; sections follow
     * in a fixed order (cells 0x1, parts/rectangles/groups 0x100, frame records/animations
     * 0x10000, palettes and pixels 0x1000000, template image 0x20000000), and each is read only
     * when its flag bit is set, so the flags must match the data exactly.
     */
    public void parse(final byte[] array, int n) {
        try {
            System.gc();
            // The header is not used; reading it only moves n past two bytes.
            short header = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
            // A 32-bit word whose single bits switch the sections and record widths that follow.
            this.flags = ((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8) + ((array[n++] & 0xFF) << 16) + ((array[n++] & 0xFF) << 24));
            if ((this.flags & 0x1) != 0x0) {
                // When bit 0x1 is clear cellCount stays 0, so the per-cell loops here and in the
                // pixel section do not run.
                this.cellCount = ((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                if (this.cellCount > 0) {
                    if ((this.flags & 0x2) != 0x0) {
                        this.originX = new byte[this.cellCount];
                        this.originY = new byte[this.cellCount];
                    }
                    this.cellWidth = new byte[this.cellCount];
                    this.cellHeight = new byte[this.cellCount];
                    // Each cell takes 2 bytes (width, height), or 4 when origins are present,
                    // which come first.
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
                // Parts section: a count, then records whose size depends on flag 0x400.
                int partTotal = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (partTotal > 0) {
                    // Record j occupies indices j * 4 to j * 4 + 3; j = 3 uses 12 to 15.
                    this.partData = new short[partTotal << 2];
                    for (int j = 0; j < partTotal; ++j) {
                        // Casting a byte to short sign-extends, which is why readers of fields 0
                        // and 3 mask with 0xFF.
                        this.partData[j << 2] = (short)array[n++];
                        // Flag 0x400 gives 16-bit x and y offsets (6 bytes per part); otherwise
                        // they are signed bytes (4 bytes per part).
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
                // Rectangles are copied raw, 4 bytes each, for computeBounds to decode.
                final int rectTotal = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (rectTotal > 0) {
                    this.frameBounds = new byte[rectTotal << 2];
                    System.arraycopy(array, n, this.frameBounds, 0, this.frameBounds.length);
                    n += this.frameBounds.length;
                }
                // Each group record is 5 bytes: part count, one skipped byte, a 16-bit first-part
                // index and a rectangle count.
                final int groupTotal = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (groupTotal > 0) {
                    this.partCount = new byte[groupTotal];
                    this.partIndex = new short[groupTotal];
                    int rectOffset = 0;
                    this.frameOffsets = new short[groupTotal + 1];
                    this.frameOffsets[0] = (short)rectOffset;
                    for (int k = 0; k < groupTotal; ++k) {
                        this.partCount[k] = array[n++];
                        // This byte of the group record is skipped.
                        ++n;
                        this.partIndex[k] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                        // The rectangle count is added as a signed byte, so values above 127 would
                        // lower the running total.
                        rectOffset += array[n++];
                        this.frameOffsets[k + 1] = (short)rectOffset;
                    }
                    // After the group records come 4 bytes of bounds per group.
                    this.boundsData = new byte[groupTotal << 2];
                    System.arraycopy(array, n, this.boundsData, 0, this.boundsData.length);
                    n += this.boundsData.length;
                }
            }
            if ((this.flags & 0x10000) != 0x0) {
                // Frame records are copied raw and decoded later at fixed byte positions.
                int recordTotal = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (recordTotal > 0) {
                    // Flag 0x40000 widens each record to 7 bytes for 16-bit offsets; every reader
                    // of frameRecords tests the same bit to pick its stride.
                    if ((this.flags & 0x40000) != 0x0) {
                        this.frameRecords = new byte[recordTotal * 7];
                    }
                    else {
                        this.frameRecords = new byte[recordTotal * 5];
                    }
                    System.arraycopy(array, n, this.frameRecords, 0, this.frameRecords.length);
                    n += this.frameRecords.length;
                }
                // Each animation entry is 4 bytes: frame count, one skipped byte, then a 16-bit
                // index of its first frame record.
                final int animTotal = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                if (animTotal > 0) {
                    this.indexTable = new byte[animTotal];
                    this.frameIndexStart = new short[animTotal];
                    for (int l = 0; l < animTotal; ++l) {
                        this.indexTable[l] = array[n++];
                        ++n;
                        this.frameIndexStart[l] = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                    }
                }
            }
            if ((this.flags & 0x1000000) != 0x0) {
                // The palette type picks the colour conversion; any other type leaves every entry
                // 0.
                final short paletteType = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                this.paletteCount = (array[n++] & 0xFF);
                // An entry count byte of 0 means 256 entries.
                int entryCount = array[n++] & 0xFF;
                if (entryCount == 0) {
                    entryCount = 256;
                }
                this.palettes = new int[this.paletteCount][];
                for (int palette = 0; palette < this.paletteCount; ++palette) {
                    this.palettes[palette] = new int[entryCount];
                    // Each 4-bit channel is repeated to fill a byte and the top nibble becomes
                    // alpha: 0xF12A becomes 0xFF1122AA; a top nibble other than 0xF marks the
                    // animation as having transparency.
                    if (paletteType == 17476) {
                        for (int entry = 0; entry < entryCount; ++entry) {
                            final int color = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                            if ((color & 0xF000) != 0xF000) {
                                this.hasTransparency = true;
                            }
                            this.palettes[palette][entry] = (((color & 0xF000) << 16) | ((color & 0xF000) << 12) | ((color & 0xF00) << 12) | ((color & 0xF00) << 8) | ((color & 0xF0) << 8) | ((color & 0xF0) << 4) | ((color & 0xF) << 4) | (color & 0xF));
                        }
                        // Assigned on every palette pass, always to the same value for this type.
                        this.transparentColor = 15728880;
                    }
                    else if (paletteType == 21781) {
                        // Bit 15 chooses fully opaque or fully clear alpha, and each 5-bit channel
                        // lands in the top of its byte: 0xFC00 becomes 0xFFF80000.
                        for (int entry = 0; entry < entryCount; ++entry) {
                            final int color = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                            int alpha = -16777216;
                            if ((color & 0x8000) != 0x8000) {
                                alpha = 0;
                                this.hasTransparency = true;
                            }
                            this.palettes[palette][entry] = (alpha | ((color & 0x7C00) << 9) | ((color & 0x3E0) << 6) | ((color & 0x1F) << 3));
                        }
                        this.transparentColor = 16253176;
                    }
                }
                // Read once after all palettes, so every palette shares one pixel format.
                this.pixelFormat = (short)((array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8));
                if (this.pixelFormat == 25840) {
                    // low bits of a run code index the palette, the rest hold the run length
                    int maxIndex = entryCount - 1;
                    this.codeMask = 1;
                    this.codeShift = 0;
                    // With 16 entries maxIndex goes 15, 7, 3, 1, 0, so codeShift is 4 and codeMask
                    // 15; code 0x35 then paints colour 5 four times, since the run counts down
                    // from 3 to 0.
                    while (maxIndex != 0) {
                        maxIndex >>= 1;
                        this.codeMask <<= 1;
                        ++this.codeShift;
                    }
                    --this.codeMask;
                }
                // Two passes over the same chunks: the first advances only scanPos to size the
                // buffer and note each offset, the second advances n and copies; chunk sizes 10
                // and 6 give offsets 0 and 10 and a 16-byte buffer.
                if (this.cellCount > 0) {
                    this.pixelOffsets = new int[this.cellCount];
                    int totalSize = 0;
                    int scanPos = n;
                    for (int cell = 0; cell < this.cellCount; ++cell) {
                        final int chunkSize = (array[scanPos++] & 0xFF) + ((array[scanPos++] & 0xFF) << 8);
                        this.pixelOffsets[cell] = totalSize;
                        scanPos += chunkSize;
                        totalSize += chunkSize;
                    }
                    this.pixelIndices = new byte[totalSize];
                    for (int cell = 0; cell < this.cellCount; ++cell) {
                        final int chunkSize = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                        System.arraycopy(array, n, this.pixelIndices, this.pixelOffsets[cell], chunkSize);
                        n += chunkSize;
                    }
                }
            }
            // Template mode replaces any pixelIndices read above with one encoded image, followed
            // by palette and colour counts and the packed palette chunks.
            if ((this.flags & 0x20000000) != 0x0) {
                final int templateSize = (array[n++] & 0xFF) + ((array[n++] & 0xFF) << 8);
                this.pixelIndices = new byte[templateSize];
                System.arraycopy(array, n, this.pixelIndices, 0, templateSize);
                n += templateSize;
                this.paletteCount = (array[n++] & 0xFF);
                this.colorCount = (array[n++] & 0xFF);
                if (this.colorCount == 0) {
                    this.colorCount = 256;
                }
                // A colour chunk holds 3 bytes per colour plus 4 and an alpha chunk 1 byte per
                // colour plus 4; 16 colours give 52 and 20, so 72 bytes per palette.
                final int paletteChunkSize = this.colorCount * 3 + 4;
                final int alphaChunkSize = this.colorCount + 4;
                this.packedImages = new byte[this.paletteCount * (paletteChunkSize + alphaChunkSize)];
                System.arraycopy(array, n, this.packedImages, 0, this.paletteCount * (paletteChunkSize + alphaChunkSize));
                n += this.paletteCount * (paletteChunkSize + alphaChunkSize);
            }
            System.gc();
        }
        catch (Exception ex) {
            // Any exception, such as reading past the end of array, is only printed; fields parsed
            // before it keep their values and later ones stay at their defaults.
            ex.printStackTrace();
        }
    }
    
    /**
     * Drops the source pixels; afterwards decodePixels returns null, so only bitmaps already built
     * by buildFrame can be drawn, and in template mode buildFrame can no longer patch the
     * template.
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
     * Builds bitmaps for the given palette, cells firstCell to lastCell inclusive, where -1 means the last cell. A
     * non-negative sourcePalette reuses that palette's bitmaps for the range, so sourcePalette must already be
     * built.
     */
    public void buildFrame(final int palette, final int firstCell, int lastCell, final int sourcePalette) {
        if (lastCell == -1) {
            lastCell = this.cellCount - 1;
        }
        // The frames table has one row per palette, filled lazily by later calls.
        if (this.frames == null) {
            this.frames = new Bitmap[this.paletteCount][];
        }
        // The mask cache is created only if useMask or secondaryLayer is set at build time;
        // drawCell later indexes it without a null check in those modes.
        if ((this.useMask || this.secondaryLayer) && this.maskFrameCache == null) {
            this.maskFrameCache = new Bitmap[2][];
        }
        if ((this.flags & 0x1000000) != 0x0) {
            if (this.frames[palette] == null) {
                this.frames[palette] = new Bitmap[this.cellCount];
            }
            if ((this.useMask || this.secondaryLayer) && this.maskFrameCache[palette] == null) {
                this.maskFrameCache[palette] = new Bitmap[this.cellCount];
            }
            // Copies references, so both palettes share the same Bitmap objects for this range.
            if (sourcePalette >= 0) {
                for (int i = firstCell; i <= lastCell; ++i) {
                    this.frames[palette][i] = this.frames[sourcePalette][i];
                }
            }
            else {
                // decodePixels reads palettes[currentFrame], so currentFrame is pointed at the
                // palette being built and put back afterwards.
                final int currentFrame = this.currentFrame;
                this.currentFrame = palette;
                System.gc();
                for (int j = firstCell; j <= lastCell; ++j) {
                    final int width = this.cellWidth[j] & 0xFF;
                    final int height = this.cellHeight[j] & 0xFF;
                    if (width > 0 && height > 0) {
                        Object alphaData = null;
                        Object shadowData = null;
                        // Decoded with flip 0; mirroring of cached bitmaps happens later in
                        // drawImage.
                        final int[] pixels = this.decodePixels(j, 0);
                        if (pixels != null || alphaData != null) {
                            boolean hasAlpha = false;
                            final int pixelCount = width * height;
                            // Only the width * height pixels are scanned, not the padding
                            // decodePixels adds; the first pixel with alpha below 0xFF marks the
                            // bitmap as needing alpha.
                            for (int k = 0; k < pixelCount; ++k) {
                                if ((pixels[k] & 0xFF000000) != 0xFF000000) {
                                    hasAlpha = true;
                                    break;
                                }
                            }
                            if (!this.useMask && !this.secondaryLayer) {
                                this.frames[palette][j] = Bitmap.createFromRgb(pixels, width, height, hasAlpha);
                            }
                            else {
                                // maskFrameCache has only two rows, so palette must be 0 or 1 in mask
                                // and secondary-layer modes.
                                this.maskFrameCache[palette][j] = Bitmap.createFromRgb(pixels, width, height, hasAlpha);
                            }
                            alphaData = null;
                        }
                    }
                }
                System.gc();
                this.currentFrame = currentFrame;
            }
        }
        // Template mode builds one bitmap per palette from the patched template rather than one
        // per cell.
        if ((this.flags & 0x20000000) != 0x0) {
            if (this.frames[palette] == null) {
                this.frames[palette] = new Bitmap[1];
            }
            final int paletteChunkSize = this.colorCount * 3 + 4;
            final int alphaChunkSize = this.colorCount + 4;
            // The palette chunks go into the template at byte 41 and at 41 + paletteChunkSize + 8 before the
            // whole buffer is decoded; with 16 colours that is 41 and 101.
            System.arraycopy(this.packedImages, palette * (paletteChunkSize + alphaChunkSize), this.pixelIndices, 41, paletteChunkSize);
            System.arraycopy(this.packedImages, palette * (paletteChunkSize + alphaChunkSize) + paletteChunkSize, this.pixelIndices, 41 + paletteChunkSize + 8, alphaChunkSize);
            // The whole patched buffer becomes the single bitmap from which drawCell crops each
            // cell.
            this.frames[palette][0] = Bitmap.createFromBytes(this.pixelIndices, 0, this.pixelIndices.length);
        }
        System.gc();
    }
    
    /**
     * Reads byte 1 of the record, unsigned; with a first record of 10, frame 2 and 5-byte records
     * it reads byte 61.
     */
    public int getFrameDelay(final int anim, final int frame) {
        if ((this.flags & 0x40000) != 0x0) {
            return this.frameRecords[(this.frameIndexStart[anim] + frame) * 7 + 1] & 0xFF;
        }
        return this.frameRecords[(this.frameIndexStart[anim] + frame) * 5 + 1] & 0xFF;
    }
    
    /**
     * Count of frames in animation anim, 0 to 255.
     */
    public int getFrameCount(final int anim) {
        return this.indexTable[anim] & 0xFF;
    }
    
    short getPartX(final int group, final int part) {
        // + binds tighter than <<, so this is record (first part of group + part) * 4.
        final int pos = this.partIndex[group] + part << 2;
        return this.partData[pos + 1];
    }
    
    short getPartY(final int group, final int part) {
        final int pos = this.partIndex[group] + part << 2;
        return this.partData[pos + 2];
    }
    
    int getPartWidth(final int group, final int part) {
        final int pos = this.partIndex[group] + part << 2;
        // The cell index is 10 bits: the low byte from field 0 plus the flag byte's 0xC0 bits
        // moved to bits 8 and 9; low byte 0x05 with flags 0x40 gives cell 261.
        return this.cellWidth[(this.partData[pos] & 0xFF) | ((this.partData[pos + 3] & 0xFF & 0xC0) << 2)] & 0xFF;
    }
    
    int getPartHeight(final int group, final int part) {
        final int pos = this.partIndex[group] + part << 2;
        return this.cellHeight[(this.partData[pos] & 0xFF) | ((this.partData[pos + 3] & 0xFF & 0xC0) << 2)] & 0xFF;
    }
    
    /**
     * Looks up the frame record, offsets the position by it, XORs the record's transform nibble
     * into flip and passes the group to computeBounds.
     */
    public void computeTransformedBounds(final short[] bounds, final int anim, final int frame, final int rect, final int flip, final int posX, final int posY) {
        int pos;
        if ((this.flags & 0x40000) != 0x0) {
            pos = (this.frameIndexStart[anim] + frame) * 7;
        }
        else {
            pos = (this.frameIndexStart[anim] + frame) * 5;
        }
        final int group;
        if ((this.flags & 0x40000) != 0x0) {
            // The group index is built from 10 bits the same way as part cell indices.
            group = (this.frameRecords[pos] & 0xFF) | ((this.frameRecords[pos + 6] & 0xC0) << 2);
        }
        else {
            group = (this.frameRecords[pos] & 0xFF) | ((this.frameRecords[pos + 4] & 0xC0) << 2);
        }
        int groupX;
        int groupY;
        if ((this.flags & 0x40000) != 0x0) {
            // The high byte is not masked, so the 16-bit offset keeps its sign: bytes 0xFE and
            // 0xFF give -2. Because computeBounds negates the position, a clear flip bit subtracts
            // the offset here.
            if ((flip & 0x1) != 0x0) {
                groupX = posX + ((this.frameRecords[pos + 2] & 0xFF) + (this.frameRecords[pos + 3] << 8));
            }
            else {
                groupX = posX - ((this.frameRecords[pos + 2] & 0xFF) + (this.frameRecords[pos + 3] << 8));
            }
            if ((flip & 0x2) != 0x0) {
                groupY = posY + ((this.frameRecords[pos + 4] & 0xFF) + (this.frameRecords[pos + 5] << 8));
            }
            else {
                groupY = posY - ((this.frameRecords[pos + 4] & 0xFF) + (this.frameRecords[pos + 5] << 8));
            }
        }
        else {
            if ((flip & 0x1) != 0x0) {
                groupX = posX + this.frameRecords[pos + 2];
            }
            else {
                groupX = posX - this.frameRecords[pos + 2];
            }
            if ((flip & 0x2) != 0x0) {
                groupY = posY + this.frameRecords[pos + 3];
            }
            else {
                groupY = posY - this.frameRecords[pos + 3];
            }
        }
        if ((this.flags & 0x40000) != 0x0) {
            this.computeBounds(bounds, group, rect, flip ^ (this.frameRecords[pos + 6] & 0xF), groupX, groupY);
        }
        else {
            this.computeBounds(bounds, group, rect, flip ^ (this.frameRecords[pos + 4] & 0xF), groupX, groupY);
        }
    }
    
    /**
     * Writes left, top, right, bottom into bounds[0..3]. With rect set it takes rectangle rect of the
     * group; with rect == -1 it unions the group's parts when part offsets are 16-bit, else reads the
     * group's boundsData.
     */
    public void computeBounds(final short[] bounds, final int group, final int rect, final int flip, final int posX, final int posY) {
        if (rect != -1) {
            final int rectIndex = rect + this.frameOffsets[group];
            // A rectangle index past the group's last rectangle gives an all-zero box.
            if (this.frameOffsets[group + 1] <= rectIndex) {
                bounds[3] = (bounds[2] = (bounds[1] = (bounds[0] = 0)));
                return;
            }
            int pos = rectIndex << 2;
            final byte rectX = this.frameBounds[pos++];
            final byte rectY = this.frameBounds[pos++];
            final int rectWidth = this.frameBounds[pos++] & 0xFF;
            final int rectHeight = this.frameBounds[pos++] & 0xFF;
            int negLeft;
            // A set bit mirrors the rectangle about the origin: x -3 and width 10 with posX = 0 give
            // left -3, right 7 unflipped and left -7, right 3 flipped.
            if ((flip & 0x1) != 0x0) {
                negLeft = posX + (rectX + rectWidth);
            }
            else {
                negLeft = posX - rectX;
            }
            int negTop;
            if ((flip & 0x2) != 0x0) {
                negTop = posY + (rectY + rectHeight);
            }
            else {
                negTop = posY - rectY;
            }
            bounds[0] = (short) - negLeft;
            bounds[1] = (short) - negTop;
            bounds[2] = (short)(bounds[0] + rectWidth);
            bounds[3] = (short)(bounds[1] + rectHeight);
        }
        else if ((this.flags & 0x400) != 0x0) {
            // The running box starts as the point 0,0, so the union always contains the origin.
            // minX, minY track the minimum corner and extentX, extentY the extent from it.
            short minX = 0;
            short minY = 0;
            int extentX = 0;
            int extentY = 0;
            // computePartBounds overwrites bounds on every part, which is why the running box
            // lives in locals; parts [-4,-2,6,3] and [2,1,10,8] end with min -4,-2 and extent
            // 14,10.
            for (int partTotal = this.partCount[group] & 0xFF, i = 0; i < partTotal; ++i) {
                this.computePartBounds(bounds, group, i);
                if (bounds[0] < minX) {
                    extentX = minX + extentX - bounds[0];
                    minX = bounds[0];
                }
                if (bounds[1] < minY) {
                    extentY = minY + extentY - bounds[1];
                    minY = bounds[1];
                }
                if (bounds[2] > minX + extentX) {
                    extentX = bounds[2] - minX;
                }
                if (bounds[3] > minY + extentY) {
                    extentY = bounds[3] - minY;
                }
            }
            int negLeft;
            if ((flip & 0x1) != 0x0) {
                negLeft = posX + (minX + extentX);
            }
            else {
                negLeft = posX - minX;
            }
            int negTop;
            if ((flip & 0x2) != 0x0) {
                negTop = posY + (minY + extentY);
            }
            else {
                negTop = posY - minY;
            }
            bounds[0] = (short) - negLeft;
            bounds[1] = (short) - negTop;
            bounds[2] = (short)(bounds[0] + extentX);
            bounds[3] = (short)(bounds[1] + extentY);
        }
        else {
            // Groups without 16-bit part offsets use the precomputed per-group box, offset by the
            // negated position and ignoring flip.
            int pos = group << 2;
            bounds[0] = (short)(this.boundsData[pos++] - posX);
            bounds[1] = (short)(this.boundsData[pos++] - posY);
            bounds[2] = (short)(bounds[0] + this.boundsData[pos++]);
            bounds[3] = (short)(bounds[1] + this.boundsData[pos++]);
        }
    }
    
    /**
     * Writes one part's box into bounds; a group reference recurses into computeBounds with no
     * flip and zero position, so that part's own x and y offsets are not added.
     */
    void computePartBounds(final short[] bounds, final int group, final int part) {
        final int pos = this.partIndex[group] + part << 2;
        final int partFlags = this.partData[pos + 3] & 0xFF;
        final int groupRef = partFlags & 0x10;
        final int cellOrGroup = (this.partData[pos] & 0xFF) | ((partFlags & 0xC0) << 2);
        // A set 0x10 bit means cellOrGroup names a group rather than a cell.
        if (groupRef != 0) {
            this.computeBounds(bounds, cellOrGroup, -1, 0, 0, 0);
        }
        else {
            bounds[0] = this.getPartX(group, part);
            bounds[1] = this.getPartY(group, part);
            bounds[2] = (short)(bounds[0] + this.getPartWidth(group, part));
            bounds[3] = (short)(bounds[1] + this.getPartHeight(group, part));
        }
    }
    
    /**
     * Gives the cell's box with its corner at 0,0 and size from cellWidth and cellHeight.
     */
    public void getCellBounds(final short[] bounds, final int cell, final int flip) {
        bounds[0] = (bounds[1] = 0);
        bounds[2] = (short)(this.cellWidth[cell] & 0xFF);
        bounds[3] = (short)(this.cellHeight[cell] & 0xFF);
    }
    
    /**
     * Same record lookup as computeTransformedBounds, but the position is subtracted by the camera
     * before drawing and the camera values are also passed down.
     */
    public void drawTransformedFrame(final Graphics2D graphics2D, final int anim, final int frame, final int x, final int y, final int flip, int cameraX, int cameraY) {
        int pos;
        if ((this.flags & 0x40000) != 0x0) {
            pos = (this.frameIndexStart[anim] + frame) * 7;
        }
        else {
            pos = (this.frameIndexStart[anim] + frame) * 5;
        }
        final int group;
        if ((this.flags & 0x40000) != 0x0) {
            group = (this.frameRecords[pos] & 0xFF) | ((this.frameRecords[pos + 6] & 0xC0) << 2);
        }
        else {
            group = (this.frameRecords[pos] & 0xFF) | ((this.frameRecords[pos + 4] & 0xC0) << 2);
        }
        // Here offsets are added when the flip bit is clear, the reverse of
        // computeTransformedBounds. In 5-byte records the offset is folded into cameraX and cameraY instead,
        // which are subtracted from the position and also passed down.
        int groupX;
        int groupY;
        if ((this.flags & 0x40000) != 0x0) {
            if ((flip & 0x1) != 0x0) {
                groupX = x - ((this.frameRecords[pos + 2] & 0xFF) + (this.frameRecords[pos + 3] << 8));
            }
            else {
                groupX = x + ((this.frameRecords[pos + 2] & 0xFF) + (this.frameRecords[pos + 3] << 8));
            }
            if ((flip & 0x2) != 0x0) {
                groupY = y - ((this.frameRecords[pos + 4] & 0xFF) + (this.frameRecords[pos + 5] << 8));
            }
            else {
                groupY = y + ((this.frameRecords[pos + 4] & 0xFF) + (this.frameRecords[pos + 5] << 8));
            }
        }
        else {
            if ((flip & 0x1) != 0x0) {
                cameraX += this.frameRecords[pos + 2];
            }
            else {
                cameraX -= this.frameRecords[pos + 2];
            }
            if ((flip & 0x2) != 0x0) {
                cameraY += this.frameRecords[pos + 3];
            }
            else {
                cameraY -= this.frameRecords[pos + 3];
            }
            groupX = x;
            groupY = y;
        }
        if ((this.flags & 0x40000) != 0x0) {
            // The record's transform nibble is XORed into flip, so a record bit of 1 under a flip
            // of 1 draws unmirrored.
            this.drawCellParts(graphics2D, group, groupX - cameraX, groupY - cameraY, flip ^ (this.frameRecords[pos + 6] & 0xF), cameraX, cameraY);
        }
        else {
            this.drawCellParts(graphics2D, group, groupX - cameraX, groupY - cameraY, flip ^ (this.frameRecords[pos + 4] & 0xF), cameraX, cameraY);
        }
    }
    
    /**
     * Parts are drawn in stored order, so later parts paint over earlier ones.
     */
    public void drawCellParts(final Graphics2D graphics2D, final int group, final int x, final int y, final int flip, final int cameraX, final int cameraY) {
        for (int partCount = this.partCount[group] & 0xFF, i = 0; i < partCount; ++i) {
            this.drawPart(graphics2D, group, i, x, y, flip, cameraX, cameraY);
        }
    }
    
    /**
     * Places one part relative to the group position, mirroring its offsets for set flip bits,
     * then either recurses into a referenced group or draws its cell.
     */
    void drawPart(final Graphics2D graphics2D, final int group, final int part, final int x, final int y, final int flip, final int cameraX, final int cameraY) {
        final int pos = this.partIndex[group] + part << 2;
        final int partFlags = this.partData[pos + 3] & 0xFF;
        final int groupRef = partFlags & 0x10;
        final int cellOrGroup = (this.partData[pos] & 0xFF) | ((partFlags & 0xC0) << 2);
        int partX;
        if ((flip & 0x1) != 0x0) {
            partX = x - this.partData[pos + 1];
        }
        else {
            partX = x + this.partData[pos + 1];
        }
        int partY;
        if ((flip & 0x2) != 0x0) {
            partY = y - this.partData[pos + 2];
        }
        else {
            partY = y + this.partData[pos + 2];
        }
        // Nested groups compose transforms by XOR: flip 1 with a part nibble of 3 gives 2.
        if (groupRef != 0) {
            this.drawCellParts(graphics2D, cellOrGroup, partX, partY, flip ^ (partFlags & 0xF), cameraX, cameraY);
        }
        else {
            // When mirrored, the mirrored offset marks the cell's right or bottom edge, so the
            // size is subtracted to reach the top-left corner used by drawing.
            if ((flip & 0x1) != 0x0) {
                partX -= (this.cellWidth[cellOrGroup] & 0xFF);
            }
            if ((flip & 0x2) != 0x0) {
                partY -= (this.cellHeight[cellOrGroup] & 0xFF);
            }
            // These four flip and flag-byte pairs are handled before the general case, with fixed
            // transform codes and x shifts of +20 or -10 instead of XORing.
            if (flip == 1 && partFlags == 5) {
                this.drawCell(graphics2D, cellOrGroup, partX, partY, 8);
            }
            else if (flip == 1 && partFlags == 7) {
                this.drawCell(graphics2D, cellOrGroup, partX + 20, partY, 5);
            }
            else if (flip == 0 && partFlags == 7) {
                this.drawCell(graphics2D, cellOrGroup, partX - 10, partY, 5);
            }
            else if (flip == 0 && partFlags == 6) {
                this.drawCell(graphics2D, cellOrGroup, partX, partY, 7);
            }
            else {
                // Only the low nibble of the flag byte is XORed, so group-reference and index bits
                // never reach the transform.
                this.drawCell(graphics2D, cellOrGroup, partX, partY, flip ^ (partFlags & 0xF));
            }
        }
    }
    
    /**
     * Draws the cell at x, y with transform code transform. The cached bitmap comes from maskFrameCache
     * row 0 in mask mode, row 1 in secondary-layer mode, else frames for the current palette;
     * without one the cell is decoded and drawn as raw pixels.
     */
    public void drawCell(final Graphics2D graphics2D, final int cell, int x, int y, final int transform) {
        int width = this.cellWidth[cell] & 0xFF;
        int height = this.cellHeight[cell] & 0xFF;
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap cachedBitmap = null;
        Object bitmap = null;
        // maskFrameCache row 0 or 1 must exist here; buildFrame creates it only when the same mode
        // is on.
        if (this.useMask) {
            cachedBitmap = this.maskFrameCache[0][cell];
        }
        else if (this.secondaryLayer) {
            cachedBitmap = this.maskFrameCache[1][cell];
        }
        else if (this.frames != null && this.frames[this.currentFrame] != null) {
            if ((this.flags & 0x20000000) != 0x0) {
                cachedBitmap = this.frames[this.currentFrame][0];
            }
            else {
                cachedBitmap = this.frames[this.currentFrame][cell];
            }
        }
        // Mask mode never falls back to decoding, so a cell not built for mask mode is skipped.
        if (this.useMask && cachedBitmap == null) {
            return;
        }
        if (cachedBitmap == null && bitmap == null) {
            Object alphaData = null;
            Object shadowData = null;
            // The transform is passed as flip, and decodePixels only acts on its bits 0 and 1.
            final int[] pixels = this.decodePixels(cell, transform);
            if (pixels == null && shadowData == null) {
                return;
            }
            // Cells entirely left of or above the origin are skipped; a cell that starts
            // off-screen is trimmed: x = -3 with width 10 gives offset 3, width 7 and x 0, while
            // stride stays 10 so rows still line up.
            if (width + x > 0 && height + y > 0) {
                int offset = 0;
                int stride = width;
                if (y < 0) {
                    offset -= y * width;
                    height += y;
                    y = 0;
                }
                if (x < 0) {
                    offset -= x;
                    width += x;
                    x = 0;
                }
                graphics2D.drawRgb(pixels, offset, stride, x, y, width, height, this.hasTransparency);
            }
            alphaData = null;
            return;
        }
        int srcWidth = cachedBitmap.getWidth();
        int srcHeight = cachedBitmap.getHeight();
        int srcX = 0;
        int srcY = 0;
        // In template mode the cached bitmap holds every cell, so the source rectangle comes from
        // the cell's origin and size; this needs originX and originY, which exist only when flag
        // 0x2 was set.
        if ((this.flags & 0x20000000) != 0x0) {
            srcX = (this.originX[cell] & 0xFF);
            srcY = (this.originY[cell] & 0xFF);
            srcWidth = (this.cellWidth[cell] & 0xFF);
            srcHeight = (this.cellHeight[cell] & 0xFF);
        }
        // Maps the part's transform code to the value drawImage expects; codes 5 and 6 pass the
        // same value, and a code outside 0 to 8 draws nothing.
        switch (transform) {
            case 0: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 0, x, y, 0);
                break;
            }
            case 1: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 2, x, y, 0);
                break;
            }
            case 2: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 1, x, y, 0);
                break;
            }
            case 3: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 3, x, y, 0);
                break;
            }
            case 4: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 5, x, y, 0);
                break;
            }
            case 5: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 7, x, y, 0);
                break;
            }
            case 6: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 7, x, y, 0);
                break;
            }
            case 7: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 4, x, y, 0);
                break;
            }
            case 8: {
                graphics2D.drawImage(cachedBitmap, srcX, srcY, srcWidth, srcHeight, 6, x, y, 0);
                break;
            }
        }
    }
    
    /**
     * Returns the ARGB pixels of the cell for palette currentFrame, mirrored by flip, or null once
     * pixel data is cleared or the palette is missing.
     */
    int[] decodePixels(final int cell, final int flip) {
        if (this.pixelIndices == null || this.pixelOffsets == null) {
            return null;
        }
        final int width = this.cellWidth[cell] & 0xFF;
        final int height = this.cellHeight[cell] & 0xFF;
        // Seven spare slots absorb the overshoot of formats that write 2, 4 or 8 pixels per byte:
        // a 3x3 cell in the 1-bit format writes 16 pixels, exactly 9 + 7.
        final int[] pixels = new int[width * height + 7];
        final int[] colors = this.palettes[this.currentFrame];
        if (colors == null) {
            return null;
        }
        final byte[] pixelIndices = this.pixelIndices;
        int pos = this.pixelOffsets[cell];
        int outPos = 0;
        final int pixelCount = width * height;
        // Each code byte paints (code >> codeShift) + 1 pixels of colour code & codeMask; the four
        // branches differ only in how that colour is rewritten.
        if (this.pixelFormat == 25840) {
            if (this.semiTransparent) {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    final int color = colors[code & this.codeMask];
                    for (int i = code >> this.codeShift; i >= 0; --i) {
                        // Alpha is forced to 0xAA while red, green and blue are kept.
                        pixels[outPos++] = (color & 0xAAFFFFFF);
                    }
                }
            }
            else if (this.useMask) {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    final int color = colors[code & this.codeMask];
                    for (int j = code >> this.codeShift; j >= 0; --j) {
                        if (color != this.transparentColor) {
                            // Green and blue are kept and tintColor goes into the red and alpha
                            // bytes: tint 0x80 on 0xFF123456 gives 0x80803456.
                            pixels[outPos++] = ((color & 0xFFFF) | (this.tintColor << 16) | (this.tintColor << 24));
                        }
                        else {
                            pixels[outPos++] = color;
                        }
                    }
                }
            }
            else if (this.tinted) {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    final int color = colors[code & this.codeMask];
                    for (int k = code >> this.codeShift; k >= 0; --k) {
                        if (color != this.transparentColor) {
                            // Red, green and alpha are replaced: the blue byte becomes 0xFF and
                            // alpha becomes tintColor, while transparentColor pixels pass through.
                            pixels[outPos++] = ((color & 0xFFFFFF) | 0xFF | this.tintColor << 24);
                        }
                        else {
                            pixels[outPos++] = color;
                        }
                    }
                }
            }
            else {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    final int color = colors[code & this.codeMask];
                    for (int l = code >> this.codeShift; l >= 0; --l) {
                        pixels[outPos++] = color;
                    }
                }
            }
        }
        else if (this.pixelFormat == 10225) {
            // A code above 127 is a run of code - 128 pixels of the colour in the next byte;
            // otherwise the code is itself one palette index: 0x83 then 0x05 paints colour 5 three
            // times.
            while (outPos < pixelCount) {
                final int code = pixelIndices[pos++] & 0xFF;
                if (code > 127) {
                    final int color = colors[pixelIndices[pos++] & 0xFF];
                    int run = code - 128;
                    while (run-- > 0) {
                        pixels[outPos++] = color;
                    }
                }
                else {
                    pixels[outPos++] = colors[code];
                }
            }
        }
        else if (this.pixelFormat == 22258) {
            // Here a code above 127 is followed by code - 128 literal indices, each one pixel, and
            // a code up to 127 repeats the next index code times: 0x82, 4, 9 paints colours 4 and
            // 9, and 0x05, 7 paints colour 7 five times.
            if (this.secondaryLayer) {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    if (code > 127) {
                        for (int run = code - 128; run-- > 0; ++pos) {
                            final int color = colors[pixelIndices[pos] & 0xFF];
                            if (color != this.transparentColor) {
                                pixels[outPos++] = ((color & 0xFFFF) | (this.tintColor << 16) | (this.tintColor << 24));
                            }
                            else {
                                pixels[outPos++] = color;
                            }
                        }
                    }
                    else {
                        final int color = colors[pixelIndices[pos++] & 0xFF];
                        for (int run = code; run-- > 0; ++outPos) {
                            if (color != this.transparentColor) {
                                pixels[outPos] = ((color & 0xFFFF) | (this.tintColor << 16) | (this.tintColor << 24));
                            }
                            else {
                                pixels[outPos] = color;
                            }
                        }
                    }
                }
            }
            else if (this.useMask) {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    if (code > 127) {
                        for (int run = code - 128; run-- > 0; ++pos) {
                            final int color = colors[pixelIndices[pos] & 0xFF];
                            if (color != this.transparentColor) {
                                // In mask mode for this format red, green and blue are kept,
                                // tintColor is ORed into the low byte and it also becomes alpha.
                                pixels[outPos++] = ((color & 0xFFFFFF) | this.tintColor | this.tintColor << 24);
                            }
                            else {
                                pixels[outPos++] = color;
                            }
                        }
                    }
                    else {
                        final int color = colors[pixelIndices[pos++] & 0xFF];
                        for (int run = code; run-- > 0; ++outPos) {
                            if (color != this.transparentColor) {
                                pixels[outPos] = ((color & 0xFFFFFF) | this.tintColor | this.tintColor << 24);
                            }
                            else {
                                pixels[outPos] = color;
                            }
                        }
                    }
                }
            }
            else {
                while (outPos < pixelCount) {
                    final int code = pixelIndices[pos++] & 0xFF;
                    if (code > 127) {
                        for (int run = code - 128; run-- > 0; ++pos) {
                            pixels[outPos++] = colors[pixelIndices[pos] & 0xFF];
                        }
                    }
                    else {
                        final int color = colors[pixelIndices[pos++] & 0xFF];
                        for (int run = code; run-- > 0; ) {
                            pixels[outPos++] = color;
                        }
                    }
                }
            }
        }
        else if (this.pixelFormat == 5632) {
            // Two 4-bit indices per byte, high nibble first; masking after the shift undoes the
            // byte's sign extension.
            while (outPos < pixelCount) {
                pixels[outPos++] = colors[pixelIndices[pos] >> 4 & 0xF];
                pixels[outPos++] = colors[pixelIndices[pos] & 0xF];
                ++pos;
            }
        }
        else if (this.pixelFormat == 1024) {
            // Four 2-bit indices per byte, from the top bits down.
            while (outPos < pixelCount) {
                pixels[outPos++] = colors[pixelIndices[pos] >> 6 & 0x3];
                pixels[outPos++] = colors[pixelIndices[pos] >> 4 & 0x3];
                pixels[outPos++] = colors[pixelIndices[pos] >> 2 & 0x3];
                pixels[outPos++] = colors[pixelIndices[pos] & 0x3];
                ++pos;
            }
        }
        else if (this.pixelFormat == 512) {
            // Eight 1-bit indices per byte, most significant bit first, so only the first two
            // palette entries are used.
            while (outPos < pixelCount) {
                pixels[outPos++] = colors[pixelIndices[pos] >> 7 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] >> 6 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] >> 5 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] >> 4 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] >> 3 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] >> 2 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] >> 1 & 0x1];
                pixels[outPos++] = colors[pixelIndices[pos] & 0x1];
                ++pos;
            }
        }
        else if (this.pixelFormat == 22018) {
            // One unsigned byte per pixel, indexing up to 256 entries.
            while (outPos < pixelCount) {
                pixels[outPos++] = colors[pixelIndices[pos++] & 0xFF];
            }
        }
        // With the constructor's -1 this always runs unless loopCount is changed.
        if (this.loopCount < 0) {
            // bit 0 mirrors horizontally, bit 1 vertically
            if ((flip & 0x1) != 0x0) {
                // Columns are swapped pairwise from both ends in every row; with an odd width the
                // middle column stays.
                for (int left = 0, right = width - 1; left < right; ++left, --right) {
                    for (int row = 0; row < pixelCount; row += width) {
                        final int tmp = pixels[row + left];
                        pixels[row + left] = pixels[row + right];
                        pixels[row + right] = tmp;
                    }
                }
            }
            if ((flip & 0x2) != 0x0) {
                // Whole rows are swapped from top and bottom toward the middle, using offsets that
                // step by width.
                for (int top = 0, bottom = (height - 1) * width; top < bottom; top += width, bottom -= width) {
                    for (int col = 0; col < width; ++col) {
                        final int tmp = pixels[top + col];
                        pixels[top + col] = pixels[bottom + col];
                        pixels[bottom + col] = tmp;
                    }
                }
            }
        }
        return pixels;
    }
    
    /**
     * Only selects which palette and bitmap row later decodes and draws use; it builds nothing, so
     * that palette should be built with buildFrame first.
     */
    public void setCurrentFrame(final int currentFrame) {
        this.currentFrame = currentFrame;
    }
    
    static {
        // Static tables sized for three entries; the shown methods do not read them.
        Animation.fullAlpha = 255;
        Animation.sharedFrames = new Bitmap[3][];
        Animation.sharedParts = new short[3][];
        Animation.sharedCellX = new int[3];
        Animation.sharedCellY = new int[3];
        Animation.sharedCellFlags = new int[3];
    }
}
