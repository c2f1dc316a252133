#!/usr/bin/env python3
"""Writes the game's data files under src/main/resources (placeholder art and text).

Formats, as the code reads them:
  archives ("/1", "/24", stage files): ResourceReader, little-endian, one chunk
  ("/1" two: sprites 64..90 in "/1.1");
  sprites: Animation.parse; maps: TileMap.load/loadLayer; spawn scripts:
  GameScreen.spawnEntities; text: GameScreen.readIndex/readIndexResource and
  TileRenderer; tasks: TaskTable.loadTaskRows/loadTaskIds; music: standard MIDI.
Table values that must match ItemTable.java and Drawable.java are marked "must match".
Run from anywhere: python3 tools/make_resources.py
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def le(fmt, *v):
    return struct.pack('<' + fmt, *v)


# ---------------------------------------------------------------- archives

def chunk(entries, pos):
    """Offset table (absolute, one extra for the end) and data; None is an absent entry."""
    pos += 4 * (len(entries) + 1)
    offs, body = [], b''
    for e in entries:
        offs.append(pos + len(body))
        if e is not None:
            body += b'\x00' + e  # one ignored prefix byte, then the payload
    offs.append(pos + len(body))
    return b''.join(le('I', o) for o in offs) + body


def archive(entries, split=None):
    """Archive file; with split, entries from that index on go to a second file "<path>.1"."""
    if split is None:
        return le('HHH', len(entries), 1, 0) + chunk(entries, 6)
    return (le('HHHH', len(entries), 2, 0, split) + chunk(entries[:split], 8),
            chunk(entries[split:], 0))


# ---------------------------------------------------------------- sprites

def box_pixels(w, h, fill=1, edge=2):
    """Palette indices of a filled box with a one-pixel edge."""
    px = []
    for y in range(h):
        for x in range(w):
            px.append(edge if x in (0, w - 1) or y in (0, h - 1) else fill)
    return px


def rle(px):
    """Pixel format 0x64F0 with 4 palette entries: byte = (run-1) << 2 | index."""
    out, i = bytearray(), 0
    while i < len(px):
        j = i
        while j < len(px) and px[j] == px[i] and j - i < 64:
            j += 1
        out.append((j - i - 1) << 2 | px[i])
        i = j
    return bytes(out)


def argb4444(rgb, a=0xF):
    r, g, b = (rgb >> 20) & 15, (rgb >> 12) & 15, (rgb >> 4) & 15
    return a << 12 | r << 8 | g << 4 | b


def palette(rgb):
    """[transparent, fill, darker edge, light mark]."""
    dark = (rgb >> 1) & 0x7F7F7F
    return [0, argb4444(rgb), argb4444(dark), argb4444(0xF0F0F0)]


def animation(cells, palettes, frames=None, records=None, anims=None):
    """cells: [(w, h, pixels)]; frames: [(parts [(cell,x,y)], rects [(x,y,w,h)])];
    records: [(frame, time)]; anims: [(count, first)]."""
    flags = 0x01000001 | (0x00010100 if frames else 0)
    d = le('HI', 0x3DF, flags) + le('H', len(cells))
    d += b''.join(bytes([w, h]) for w, h, _ in cells)
    if frames:
        parts = [p for f in frames for p in f[0]]
        rects = [r for f in frames for r in f[1]]
        d += le('H', len(parts)) + b''.join(le('Bbbb', c, x, y, 0) for c, x, y in parts)
        d += le('H', len(rects)) + b''.join(le('bbBB', *r) for r in rects)
        d += le('H', len(frames))
        first = 0
        for ps, rs in frames:
            d += le('BBHb', len(ps), 0, first, len(rs))
            first += len(ps)
        for ps, rs in frames:  # whole-frame box: the first rect, else the first part
            x, y, w, h = rs[0] if rs else (ps[0][1], ps[0][2], cells[ps[0][0]][0], cells[ps[0][0]][1])
            d += le('bbbb', *[max(-128, min(127, v)) for v in (x, y, w, h)])
        d += le('H', len(records)) + b''.join(le('BBbbB', f, t, 0, 0, 0) for f, t in records)
        d += le('H', len(anims)) + b''.join(le('BBH', c, 0, s) for c, s in anims)
    d += le('HBB', 0x4444, len(palettes), len(palettes[0]))
    d += b''.join(le('H', c) for pal in palettes for c in pal)
    d += le('H', 0x64F0)
    for w, h, px in cells:
        data = rle(px)
        d += le('H', len(data)) + data
    return d


ATTACK, NORMAL = 16, 0  # first aframe record of attack / normal anims


def sprite(w, h, rgb, anims=28, attack=(), lengths=None, feet=True, hurt=False,
           ncells=1, extra=(), records=40):
    """A box sprite. Every anim shows the same box; attack anims add hit rect 1 in front.
    feet: origin at the bottom centre (world sprites), else top left (screen sprites).
    hurt: rect 1 (the box that hurts the player) on every frame. extra: [(cell, w, h, x, y)]
    more boxes drawn on top (e.g. the player's armour cell 52)."""
    ox, oy = (-(w // 2), -h) if feet else (0, 0)
    cells = [(w, h, box_pixels(w, h))] + [(0, 0, [])] * (ncells - 1)
    parts = [(0, ox, oy)]
    for c, cw, ch, cx, cy in extra:
        cells[c] = (cw, ch, box_pixels(cw, ch, 3, 2))
        parts.append((c, cx, cy))
    body = (ox, oy, min(w, 255), min(h, 255))
    hit = (min(w // 2 - 2, 127), oy + 2, 28, min(max(h - 4, 4), 255))
    frames = [(parts, [body, body] if hurt else [body]), (parts, [body, hit])]
    recs = [(0, 1)] * 16 + [(1, 1)] * 6
    recs += [(0, 1)] * (records - len(recs))
    lengths = lengths or {}
    table = [(lengths.get(a, 6), ATTACK if a in attack else NORMAL) for a in range(anims)]
    return animation(cells, [palette(rgb)], frames, recs, table)


PLAYER_ATTACKS = set(range(7, 15)) | set(range(16, 23)) | {26}


def sprites():
    s = {}
    for i in range(91):  # default: a small grey box
        s[i] = sprite(16, 16, 0x808080)
    # player: 83 cells (GameScreen.setPlayerMode copies into 10, 11, 29..37, 52, clears 70..82)
    s[0] = sprite(16, 32, 0x3070E0, attack=PLAYER_ATTACKS, lengths={1: 12}, ncells=83,
                  extra=[(52, 8, 6, -4, -24), (1, 4, 4, 2, -30)], records=64)
    s[2] = sprite(64, 40, 0x506030, anims=1, feet=False)      # background kind 1
    s[26] = sprite(240, 120, 0x6080B0, anims=2, feet=False)   # background kind 0
    s[55] = sprite(240, 100, 0xC08040, anims=1, feet=False)   # background kind 2
    s[56] = sprite(240, 140, 0x303060, anims=1, feet=False)   # background kind 3
    s[3] = sprite(6, 6, 0xF0D020)                             # coin spark
    s[4] = sprite(16, 16, 0xA0A0A0, anims=75, feet=False)     # UI atlas
    s[5] = sprite(6, 10, 0xF0F0F0, anims=32, feet=False)      # digits
    s[13] = sprite(24, 24, 0xF08020)                          # explosion
    s[22] = sprite(16, 16, 0x40D0D0)                          # bubble, boss-death effect
    s[89] = sprite(32, 8, 0xF0F060)                           # level up
    s[20] = sprite(12, 12, 0xF0F000, anims=8)                 # save / tutorial markers
    s[34] = sprite(10, 10, 0xF0F000, anims=4)                 # talk marker
    s[21] = sprite(240, 250, 0x102040, anims=1, feet=False)   # title background
    s[88] = sprite(160, 60, 0xD0A030, anims=1, feet=False)    # logo
    s[77] = sprite(40, 40, 0xA03030, anims=1, feet=False)
    s[48] = sprite(16, 16, 0xF0F0F0, anims=1, feet=False)     # title hint
    s[75] = sprite(11, 14, 0xD0A030, anims=2, feet=False)     # loading bar ends
    s[76] = sprite(120, 80, 0xD0A030, anims=1, lengths={0: 12}, feet=False)  # splash
    s[82] = sprite(240, 20, 0x604020, anims=2, feet=False)    # story bar
    s[83] = sprite(110, 100, 0x806040, anims=1, lengths={0: 13}, feet=False)
    s[87] = sprite(200, 40, 0xC0A000, anims=1, lengths={0: 15}, feet=False)  # reward banner
    s[90] = sprite(8, 8, 0xF0F0F0, anims=1, lengths={0: 5}, feet=False)      # dialogue arrow
    s[79] = sprite(32, 32, 0x40A040, anims=2, feet=False)
    for i in (47, 80, 86):                                    # portraits
        s[i] = sprite(80, 100, 0x907060, anims=1, feet=False)
    for i, rgb in zip(range(27, 33), (0x808080, 0x40C040, 0x4040F0, 0xC040C0, 0xF0A000, 0xF0F0F0)):
        s[i] = sprite(8, 6, rgb, anims=1, feet=False, ncells=12)  # armour looks: cell 0
    for i in (45, 51, 54, 59, 72, 73, 74):                    # boss projectiles
        s[i] = sprite(16, 16, 0xE020E0, hurt=True)
    for n, i in enumerate(ENEMY_SPRITES):                     # unit types 1..15
        flying = n + 1 in (2, 6, 7, 8, 11)
        s[i] = sprite(20 if flying else 16, 16 if flying else 32, 0xC03020 + n * 0x000C00, attack={4, 5})
    for i in BOSS_SPRITES:                                    # unit types 16..24
        s[i] = sprite(32, 48, 0x901010, attack={4, 5, 6})
    s[57] = sprite(24, 24, 0x905020)                          # breakable 41/42
    s[58] = sprite(20, 16, 0xE0C020)                          # chest 43
    s[60] = sprite(32, 8, 0xB0B0B0, hurt=True)                # spikes 44
    s[61] = sprite(16, 24, 0x8040A0)                          # breakable 45/46
    s[64] = sprite(12, 24, 0xE0E0F0)                          # save point 72
    for i in (66, 67, 68):                                    # quest items 77..79
        s[i] = sprite(10, 10, 0xF0E040)
    for n, i in enumerate(NPC_SPRITES):                       # NPCs 83..92
        s[i] = sprite(16, 32, 0x30A050 + n * 0x0C0000)
    return [s[i] for i in range(91)]


# type -> sprite slot (must match ItemTable.itemMap)
ENEMY_SPRITES = [6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 33, 35]
BOSS_SPRITES = [36, 37, 38, 39, 40, 41, 42, 43, 44]
NPC_SPRITES = [69, 70, 71, 78, 81, 84, 85, 1, 1, 1]


def item_map():
    m = [-1] * 100
    m[0] = 0
    for t in range(1, 16):
        m[t] = ENEMY_SPRITES[t - 1]
    for t in range(16, 25):
        m[t] = BOSS_SPRITES[t - 16]
    m[25], m[26] = 46, 49
    for t, v in {27: 22, 28: 74, 29: 73, 30: 59, 31: 72, 32: 13, 33: 22, 34: 89, 35: 50,
                 36: 45, 37: 51, 38: 54, 39: 52, 40: 53, 41: 57, 42: 57, 43: 58, 44: 60,
                 45: 61, 46: 61, 47: 62, 48: 62, 49: 62, 61: 5, 62: 3, 72: 64,
                 77: 66, 78: 67, 79: 68}.items():
        m[t] = v
    for t in (50, 51) + tuple(range(55, 61)) + tuple(range(63, 72)):
        m[t] = 63
    for t in (73, 74, 75, 76, 80, 81, 82) + tuple(range(93, 100)):
        m[t] = 65
    for t in range(83, 93):
        m[t] = NPC_SPRITES[t - 83]
    return m


# ---------------------------------------------------------------- tileset "/24"

TILE_COLOURS = [0x608030, 0xA07040, 0x505070, 0x804060]  # one palette per stage kind
GROUND, TOP, VOID, PLATFORM, DOOR, EXIT, GATE = range(7)


def tileset():
    def tile(code):
        if code == VOID:
            return [2] * 256
        if code == TOP:
            return [3] * 48 + box_pixels(16, 13)
        if code == PLATFORM:
            return [3] * 64 + [0] * 192
        if code in (DOOR, EXIT, GATE):
            return box_pixels(16, 16, {DOOR: 0, EXIT: 3, GATE: 2}[code], 3)
        return box_pixels(16, 16)
    cells = [(16, 16, tile(c)) for c in range(7)]
    return animation(cells, [palette(c) for c in TILE_COLOURS])


# ---------------------------------------------------------------- stages

H, FEET = 24, 319  # map rows; y of a sprite standing on the ground (row 20)
TALK = []          # Talk.in pairs (speaker glyphs, body glyphs)
PORTRAIT47, PORTRAIT80, PORTRAIT86 = [351, 352], [372, 373, 44, 374], [363, 364, 365]


def talk(pages, speaker=PORTRAIT47):
    """Adds dialogue pages; returns (exitLevel, exitSlot) = (first pair + 1, end pair)."""
    first = len(TALK)
    for _ in range(pages):
        k = len(TALK)
        TALK.append((speaker, [101 + (k * 17 + j) % 150 for j in range(17)]))
    return first + 1, len(TALK)


def rec(*a):
    return bytes([len(a)]) + le('%dh' % len(a), *a)


class Stage:
    def __init__(self, w, kind):
        self.w, self.kind, self.recs, self.marks, self.plats, self.voids = w, kind, [], [], [], []
        self.maps = []  # more spawn scripts (entries 9..), reached through warp triggers
        self.recs.append(rec(0, 1, 48, FEET, 0, 0, 0, -1, 1))  # player, typeId 1

    def unit(self, t, i, x, hp=60, atk=20, dfn=5, item=-1, reward=10, y=FEET):
        self.recs.append(rec(t, i, x, y, 0, 0, 1, item, 1, hp, atk, dfn, 10, 0, 0, reward))

    def thing(self, t, i, x, y=FEET):  # Monster types 41..46
        self.recs.append(rec(t, i, x, y, 0, 0, 0, -1))

    def entity(self, t, i, x, d4=0, lvl=-1, slot=-1):  # UnitEntity types 72..92
        self.recs.append(rec(t, i, x, FEET, d4, 0, 0, 0, lvl, slot))

    def npc(self, t, i, x, pages, speaker=PORTRAIT47):
        self.entity(t, i, x, 0, *talk(pages, speaker))

    def task(self, i, x, event, task, pages=1, w=32):  # type 52: 0 start, 1 hand in, 2 gate
        lvl, slot = talk(pages) if event < 2 else (0, 0)
        self.recs.append(rec(52, i, x, FEET - 63, task, event, 0, 0, 0, w, 64, 0, lvl, slot, task))
        if event == 2:
            self.marks.append((x, w, GATE))

    def event(self, i, x, ev, item=0, lvl=0, slot=0, flags=0, w=32, flash=(-1, -1, 0)):
        """type 53: ev 0 dialogue, 1 warp to map entry item, 2 door to entity item, 3 exit."""
        self.recs.append(rec(53, i, x, FEET - 62, 0, ev, flags, 0, 0, w, 64, item, lvl, slot,
                             0, flash[0], flash[1], flash[2], 0))
        if ev >= 1:
            self.marks.append((x, w, EXIT if ev in (1, 3) else DOOR))

    def exit(self, x=None):
        self.event(2, self.w * 16 - 96 if x is None else x, 3)

    def dialogue(self, i, x, pages, speaker=PORTRAIT47):
        self.event(i, x, 0, 0, *talk(pages, speaker))

    def room(self, i, sub, x, w, left=0, right=0):  # type 54: area-map node
        self.recs.append(rec(54, i, x, 10, sub, 0, 0, 0, 0, w, 20, 0, 0, left, right, 0, 0))

    def files(self):
        w = self.w
        col = bytearray([5] * (w * H))  # 5 = air
        gfx = bytearray([255] * (w * H))
        for r in range(H):
            for c in range(w):
                i = r * w + c
                if r in (0, H - 1) or c in (0, w - 1) or any(a <= c <= b for a, b in self.voids):
                    col[i], gfx[i] = 0, VOID   # 0 = void and solid; the camera avoids it
                elif r >= 20:
                    col[i], gfx[i] = 1, TOP if r == 20 else GROUND
        for c0, c1, r in self.plats:       # one-row platforms: the player jumps up through
            for c in range(c0, c1 + 1):
                col[r * w + c], gfx[r * w + c] = 1, PLATFORM
        for x, bw, code in self.marks:     # doors, exits and gates get a visible frame
            for c in range(x // 16, (x + bw - 1) // 16 + 1):
                for r in range(16, 20):
                    gfx[r * w + c] = code
        size = le('hh', w, H)
        return archive([b''.join(self.recs), bytes(col), size, bytes(gfx), size,
                        bytes((w * H + 3) // 4), b'\x00', bytes([255] * (16 * H)), le('hh', 16, H)]
                       + self.maps)


# boss unit type of each boss stage (the per-stage effect sprites GameScreen loads fit these)
BOSSES = {6: 16, 8: 18, 10: 19, 12: 23, 14: 22, 16: 20, 18: 21, 20: 17}
FLYING_BOSSES = (17, 20, 21, 22)
ENEMIES = {7: (4, 5, 4, 6, 4), 9: (7, 8, 9), 11: (10, 1, 3), 13: (2, 4, 6), 15: (5, 7, 9),
           17: (11, 8, 10), 19: (11, 3, 5)}
KINDS = [1, 2, 3, 0, 0, 0, 3, 2, 3, 0, 3, 2, 3, 0, 3, 2, 3, 0, 3, 2, 3]  # must match Drawable
# task rows (task.in2): id, kill type, kill count, item id, item flag, dropping type,
# items needed, gold reward, xp reward
TASKS = [(1, 1, 2, -1, -1, -1, 0, 100, -1), (2, -1, 0, 2, 0, 3, 2, -1, 60),
         (3, 4, 3, -1, -1, -1, 0, 150, -1), (4, -1, 0, 4, 0, 8, 2, -1, 80),
         (5, -1, 0, 5, 0, 10, 1, 200, -1)]


def flying(t):
    return t in (2, 6, 7, 8, 11)


def stages():
    out = []
    for s in range(21):
        if s < 3:  # opening scenes: walk right into the exit
            st = Stage(32, KINDS[s])
            st.exit(416)
        elif s == 3:  # prologue: no enemies, since Unit skips applyAction on stage 3
            st = Stage(64, KINDS[s])
            st.npc(83, 10, 200, 2, PORTRAIT80)
            st.npc(84, 11, 400, 1, PORTRAIT86)
            st.plats.append((28, 33, 16))
            st.exit()
        elif s == 4:  # tutorial stage, first quest; a gate guards the chest on the left
            st = Stage(96, KINDS[s])
            st.recs[0] = rec(0, 1, 200, FEET, 0, 0, 0, -1, 1)
            st.thing(43, 41, 40)
            st.task(32, 96, 2, 1, w=16)
            st.dialogue(63, 260, 2)
            st.dialogue(64, 400, 1)
            st.npc(85, 11, 560, 1)
            st.task(30, 544, 0, 1)
            st.task(31, 544, 1, 1)
            st.entity(72, 40, 680)
            st.unit(1, 20, 900)
            st.unit(1, 21, 1000)
            st.unit(3, 22, 1100)
            st.thing(44, 42, 1200)
            st.thing(41, 43, 1300, FEET - 40)
            st.thing(45, 44, 1350)
            st.plats.append((60, 66, 16))
            st.exit()
        elif s == 5:  # two rooms joined by doors, area map, item quest
            st = Stage(96, KINDS[s])
            st.voids.append((59, 60))
            st.room(90, 1, 20, 40, right=1)
            st.room(91, 2, 60, 30, left=1)
            st.dialogue(124, 150, 1)
            st.npc(86, 12, 300, 1)
            st.task(33, 284, 0, 2)
            st.task(34, 284, 1, 2)
            st.entity(72, 40, 420)
            st.unit(2, 24, 600, y=FEET - 60)
            st.thing(42, 43, 700, FEET - 40)
            st.thing(44, 42, 780)
            st.event(50, 880, 2, item=51, flags=1)   # door A: to room 2 (arrive at 1042)
            st.event(51, 992, 2, item=50, flags=0)   # door B: back to room 1 (arrive at 830)
            st.entity(77, 60, 1120, 2)
            st.entity(77, 61, 1200, 2)
            st.unit(3, 22, 1260)
            st.unit(3, 23, 1340)
            st.thing(43, 44, 1400)
            st.exit()
        elif s in BOSSES:  # boss stages: the boss's death fires the exit trigger (typeId 2)
            st = Stage(128, KINDS[s])
            st.entity(72, 40, 200)
            if s in (18, 20):
                st.dialogue(70, 400, 1, PORTRAIT80)
            b = BOSSES[s]
            st.unit(b, 30, 1600, hp=400, atk=30, dfn=10, item=2, reward=100,
                    y=FEET - 100 if b in FLYING_BOSSES else FEET)
            st.exit()
        else:  # ordinary stages; on 13 a warp leads to a walled-off cave (map entry 9)
            st = Stage(112 if s == 13 else 80, KINDS[s])
            n = (s - 7) // 2
            for k, t in enumerate(ENEMIES[s]):
                st.unit(t, 20 + k, 450 + 150 * k, y=FEET - 60 if flying(t) else FEET)
            st.npc(86 + n, 10, 180, 1)
            st.entity(72, 40, 300)
            st.thing(44, 42, 620)
            st.thing((41, 42, 45, 46)[n % 4], 43, 900, FEET - 40 if n % 4 < 2 else FEET)
            st.thing(43, 44, 1100)
            if s in (7, 9, 11):
                task = {7: 3, 9: 4, 11: 5}[s]
                st.task(33, 164, 0, task)
                st.task(34, 164, 1, task)
                if task > 3:
                    for k in range(2):
                        st.entity(77 + task - 3, 60 + k, 760 + 200 * k, task)
            st.plats.append((40, 46, 16))
            if s == 13:
                st.voids.append((79, 80))
                cave = Stage(st.w, st.kind)
                cave.recs[0] = rec(0, 1, 1350, FEET, 0, 0, 0, -1, 1)  # where the player arrives
                cave.unit(2, 50, 1480, y=FEET - 60)
                cave.unit(4, 51, 1560)
                cave.thing(43, 52, 1620)
                cave.exit()
                st.maps.append(b''.join(cave.recs))
                st.marks += cave.marks
                st.event(80, 1180, 1, item=9, flash=(0, 8, 3))
            else:
                st.exit()
        out.append(st.files())
    return out


STAGE_FILES = ['/%d' % (s + 2) for s in range(21)]  # must match Drawable.stageFiles


# ---------------------------------------------------------------- text

def font(n=400):
    """12x12 glyphs, one big-endian u16 per row: a box, and the glyph id as bars inside."""
    out = b''
    for g in range(1, n + 1):
        for r in range(12):
            bits = 0xFFF0 if r in (0, 11) else 0x8010
            if 3 <= r <= 8:
                for b in range(9):
                    if g >> b & 1:
                        bits |= 0x8000 >> (2 + b)
            out += struct.pack('>H', bits)
    return out


def index_file(header, lines):
    """Big-endian line-count header, then little-endian glyph ids, -1 ends a line."""
    return struct.pack('>H', header) + b''.join(le('%dh' % (len(l) + 1), *l, -1) for l in lines)


def menu_text():
    lines = []
    for i in range(195):
        if i < 10:
            lines.append([1 + i])          # digits 0..9
        elif i == 139:
            lines.append(list(range(101, 121)))  # story line shown piece by piece
        elif i == 32:
            lines.append(list(range(121, 151)))
        else:
            lines.append([11 + i] * 3)
    return index_file(195, lines)


def talk_file():
    while len(TALK) < 143:
        talk(1)
    TALK.append((PORTRAIT47, list(range(160, 177))))  # pair 143: the quest gate
    lines = [l for pair in TALK for l in pair]
    return index_file((len(lines) + 11) // 12, lines)


def task_files():
    lines = [[200 + 5 * k + j] * 3 for k in range(len(TASKS)) for j in range(5)]
    in2 = b''.join(struct.pack('>i', v) for row in TASKS for v in row)
    in3 = b''.join(struct.pack('>i', row[0]) for row in TASKS)
    return index_file(len(lines) // 12 + 1, lines), in2, in3


# ---------------------------------------------------------------- music

def midi(notes, step=96):
    def vlq(n):
        b = [n & 0x7F]
        while n > 127:
            n >>= 7
            b.insert(0, n & 0x7F | 0x80)
        return bytes(b)
    trk = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x00\xc0\x00'
    for n in notes:
        trk += b'\x00\x90' + bytes([n, 96]) + vlq(step) + b'\x80' + bytes([n, 64])
    trk += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk


def java_array(name, text):
    import re
    body = re.search(name + r'\s*=\s*\{(.*?)\}', re.sub(r'//.*', '', text), re.S).group(1)
    return [v.strip().strip('"') if '"' in v else int(v) for v in body.split(',') if v.strip()]


def check_tables():
    """The Java constant tables must agree with the data written here."""
    src = os.path.join(OUT, '..', 'java', 'unnamed')
    items = open(os.path.join(src, 'ItemTable.java')).read()
    draw = open(os.path.join(src, 'Drawable.java')).read()
    assert java_array('itemMap', items) == item_map(), 'ItemTable.itemMap'
    assert java_array('stageFiles', draw) == STAGE_FILES, 'Drawable.stageFiles'
    assert java_array('stageKinds', draw) == KINDS, 'Drawable.stageKinds'
    assert java_array('spriteIds', draw) == KINDS, 'Drawable.spriteIds (palette per kind)'
    assert java_array('layerIds', draw) == [7] * 21, 'Drawable.layerIds'
    labels = java_array('stageLabels', draw)
    assert all(l < 195 for l in labels), 'Drawable.stageLabels'


def main():
    check_tables()
    main_file, second = archive(sprites(), split=64)  # sprites 64..90 in the second chunk
    write('/1', main_file)
    write('/1.1', second)
    write('/24', archive([None] * 7 + [tileset()]))  # entry 7 = Drawable.layerIds[s]
    for name, data in zip(STAGE_FILES, stages()):
        write(name, data)
    write('/text/myFont.mf', font())
    write('/text/MenuText.in', menu_text())
    write('/text/Talk.in', talk_file())
    t, in2, in3 = task_files()
    write('/text/task.in', t)
    write('/text/task.in2', in2)
    write('/text/task.in3', in3)
    write('/sound.mid', midi([60, 64, 67, 72]))
    write('/Level.mid', midi([60, 62, 64, 65, 67, 65, 64, 62]))
    write('/bossLevel.mid', midi([48, 51, 48, 54, 48, 51, 55, 54]))


if __name__ == '__main__':
    main()
