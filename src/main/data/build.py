#!/usr/bin/env python3
"""Makes the guide content that the app's install code (data/DataInstaller, dao/services/
DownloadManadgerIntentService) reads from the assets, from the SQL text beside this file.

usage: build.py PROJECT_DIR ASSETS_DIR WORK_DIR

Reads app_name, schemaVervion and dataName from src/main/res/values/; runs Debian's sqlite3 on
guide_schema.sql and guide_sample.sql; writes into ASSETS_DIR/data/:
  poi_db_<guide>_<version>  zip holding the guide database   (extractAssetDb)
  poi_db_main_<version>     zip holding the main database, from main.sql (extractAssetDb "main")
  map                       zip holding <dataName>V3, the header of a map file in the binary
                            map format 3 covering the guide box; it holds no tiles (installMap)
  graphics_<guide>          zip of the guide's header graphics (installGraphics)
  pictures                  zip of one placeholder picture per ZPICTURE row (installPictures)
  wiki                      zip of the offline description pages en_<place id> (installWiki)
  raw/st_<city sku>         zip of the walking-route graph of each city (installStopsRaw)
  raw/me_<city sku>         zip of the metro tables of each city, empty here (installMetroRaw)
"""
import glob, html, os, re, struct, subprocess, sys, zipfile, zlib

project, assets, work = sys.argv[1:4]
data_src = os.path.join(project, 'src', 'main', 'data')


def string_resource(name):
    for path in sorted(glob.glob(os.path.join(project, 'src', 'main', 'res', 'values', '*.xml'))):
        m = re.search(r'<string\s+name="%s"[^>]*>([^<]*)</string>' % re.escape(name), open(path, encoding='utf-8').read())
        if m:
            return html.unescape(m.group(1)).strip().strip('"')
    sys.exit('build.py: no string resource %s in src/main/res/values' % name)


guide = string_resource('app_name').lower()       # AppConfig.getAppName
version = string_resource('schemaVervion')        # StoragePaths.getPoiDbName
data_name = string_resource('dataName')           # StoragePaths.getDataNameV3
db_name = 'poi_db_%s_%s' % (guide, version)

os.makedirs(work, exist_ok=True)
out = os.path.join(assets, 'data')
os.makedirs(os.path.join(out, 'raw'), exist_ok=True)

# ---- the guide database
db = os.path.join(work, db_name)
if os.path.exists(db):
    os.remove(db)
subprocess.check_call(['sqlite3', '-bail', db,
                       '.read "%s"' % os.path.join(data_src, 'guide_schema.sql'),
                       '.read "%s"' % os.path.join(data_src, 'guide_sample.sql')])


def rows(sql):
    text = subprocess.check_output(['sqlite3', '-bail', '-separator', '\t', db, sql]).decode('utf-8')
    return [line.split('\t') for line in text.splitlines() if line]


def write_zip(path, entries):
    """entries: list of (name, bytes)"""
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        for name, content in entries:
            info = zipfile.ZipInfo(name, date_time=(2026, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = 0o644 << 16
            z.writestr(info, content)


write_zip(os.path.join(out, db_name), [(db_name, open(db, 'rb').read())])

# ---- the main database (VoyageDao "main": voyages, flights, agency, the settings' currencies and
# languages) from main.sql, installed beside the guide database: assets/data/poi_db_main_<version>
main_name = 'poi_db_main_%s' % version
main_db = os.path.join(work, main_name)
if os.path.exists(main_db):
    os.remove(main_db)
subprocess.check_call(['sqlite3', '-bail', main_db, '.read "%s"' % os.path.join(data_src, 'main.sql')])
write_zip(os.path.join(out, main_name), [(main_name, open(main_db, 'rb').read())])


# ---- plain pictures (PNG, one colour)
def png(width, height, rgb):
    def chunk(kind, payload):
        return struct.pack('>I', len(payload)) + kind + payload + struct.pack('>I', zlib.crc32(kind + payload) & 0xffffffff)
    raw = b''.join(b'\x00' + bytes(rgb) * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def colour(hex_colour):
    hex_colour = (hex_colour or '808080').lstrip('#')
    return [int(hex_colour[i:i + 2], 16) for i in (0, 2, 4)]


def strip_extension(name):
    # MtripUtils.stripFileExtension / DataInstaller.downloadPictures: the files carry no extension
    return name[:name.rindex('.')] if '.' in name and name.rindex('.') > 0 else name


pictures = rows("select zpicture.zimagefilename, zsubject.za_maincolor from zpicture"
                " left join zattraction on zattraction.z_pk=zpicture.zattraction"
                " left join zsubject on zsubject.z_pk=zattraction.zsubject where zpicture.zidmtrip>0")
write_zip(os.path.join(out, 'pictures'), [(strip_extension(name), png(320, 240, colour(c))) for name, c in pictures])

# ---- header graphics of the guide
main_colour = colour(rows("select za_maincolor from zsubject order by zposition limit 1")[0][0])
write_zip(os.path.join(out, 'graphics_' + guide), [
    (guide + '_header_img.gnp', png(320, 120, main_colour)),
    (guide + '_header_img@2x.gnp', png(640, 240, main_colour)),
])

# ---- the transport map picture of each city whose ZGRAPHIC names one (installGraphics)
os.makedirs(os.path.join(assets, 'map'), exist_ok=True)
for (sku,) in rows("select zproductsku from zcity where zguide=1 and exists (select 1 from zgraphic where"
                   " zimagefilename like 'transport_map%' and zimagefilename like '%' || zproductsku || '%')"):
    with open(os.path.join(assets, 'map', 'transport_map_%s.fig' % sku), 'wb') as f:
        f.write(png(480, 360, colour('#34495E')))

# ---- offline description pages: en_<ZATTRACTION.ZIDMTRIP> (WebViewDescriptionActivity)
pages = []
for idmtrip, name, text in rows("select zattraction.zidmtrip, zattraction.zname, zdescription.ztexthtml from zattraction"
                                " join zdescription on zdescription.zattraction=zattraction.z_pk"
                                " and zdescription.zlanguage='en' order by zattraction.z_pk"):
    page = ('<html><head><meta charset="utf-8"/><title>%s</title></head>'
            '<body><h1>%s</h1>%s</body></html>' % (html.escape(name), html.escape(name), text))
    pages.append(('en_' + idmtrip, page.encode('utf-8')))
write_zip(os.path.join(out, 'wiki'), pages)

# ---- the map file header (binary map format 3: magic, header size, version, file size, date,
# bounding box in microdegrees, tile size, projection, flags, start position and zoom, no tags,
# no zoom intervals)
min_lat, max_lat, min_lon, max_lon, c_lat, c_lon = [float(v) for v in rows(
    "select zminlatitude, zmaxlatitude, zminlongitude, zmaxlongitude, zcenterlatitude, zcenterlongitude"
    " from zboundingbox where zguide=1")[0]]


def micro(value):
    return int(round(value * 1e6))


def vbe_string(text):
    data = text.encode('utf-8')
    return bytes([len(data)]) + data


body = (struct.pack('>iiii', micro(min_lat), micro(min_lon), micro(max_lat), micro(max_lon))
        + struct.pack('>h', 256) + vbe_string('Mercator')
        + bytes([0x40 | 0x20]) + struct.pack('>ii', micro(c_lat), micro(c_lon)) + bytes([15])
        + struct.pack('>hh', 0, 0) + bytes([0]))
header_rest = struct.pack('>i', 3) + struct.pack('>q', 0) + struct.pack('>q', 1767225600000) + body
header = b'mapsforge binary OSM' + struct.pack('>i', len(header_rest)) + header_rest
header = header[:28] + struct.pack('>q', len(header)) + header[36:]
write_zip(os.path.join(out, 'map'), [(data_name + 'V3', header)])

# ---- walking routes (itinerary/RouteFinder): coord_node_dat.PNG holds per node latitude and
# longitude (doubles), index and rank (ints); adj_node_dat.PNG holds at node + 1 the position of the
# node's first neighbour, and from there the neighbours ended by -1; way_name_dat.PNG holds per
# neighbour position the ZSTREETNAME.ZKEY of the street walked; tile_index_dat.PNG one tile, the
# box as four doubles (latitude min, max, longitude min, max).
NODES = [  # the places, where the streets meet
    (44.5080, -30.2150), (44.5070, -30.2120), (44.5050, -30.2100), (44.5040, -30.2050),
    (44.5060, -30.2090), (44.5035, -30.2075), (44.5015, -30.2030), (44.5010, -30.2010),
    (44.5025, -30.1985), (44.5005, -30.1990), (44.4995, -30.2000), (44.4980, -30.1950)]
STREETS = {name: int(key) for key, name in rows("select zkey, zvalue from zstreetname")}
EDGES = [
    (0, 1, 'Quay Street'), (1, 2, 'Quay Street'), (2, 3, 'Quay Street'),
    (1, 4, 'Market Lane'), (4, 5, 'Market Lane'),
    (2, 5, 'Ropewalk'), (5, 6, 'Ropewalk'),
    (3, 6, 'Clocktower Street'), (6, 7, 'Clocktower Street'),
    (7, 8, 'Linden Row'), (7, 9, 'Linden Row'), (9, 10, 'Linden Row'),
    (10, 11, 'Gull Hill Road'), (8, 11, 'Gull Hill Road')]
neighbours = [[] for _ in NODES]
for a, b, street in EDGES:
    neighbours[a].append((b, STREETS[street]))
    neighbours[b].append((a, STREETS[street]))
coords = b''.join(struct.pack('>ddii', lat, lon, i, 0) for i, (lat, lon) in enumerate(NODES))
adjacency = [len(NODES)] + [0] * len(NODES)
ways = [-1] * (len(NODES) + 1)
for i, links in enumerate(neighbours):
    adjacency[i + 1] = len(adjacency)
    for node, street in links:
        adjacency.append(node)
        ways.append(street)
    adjacency.append(-1)
    ways.append(-1)
graph = [
    ('coord_node_dat.PNG', coords),
    ('adj_node_dat.PNG', struct.pack('>%di' % len(adjacency), *adjacency)),
    ('way_name_dat.PNG', struct.pack('>%di' % len(ways), *ways)),
    ('tile_index_dat.PNG', struct.pack('>dddd', min_lat, max_lat, min_lon, max_lon)),
]
# Metro (installMetroRaw, itinerary/MetroRouter): Lindenport has none, so its metro tables are
# empty: no tiles (metro_tile_def.plist), no stations or links.
no_metro = [
    ('metro_tile_def.plist', b'<?xml version="1.0" encoding="UTF-8"?>\n<plist version="1.0"><dict>'
                             b'<key>LAT_NB_TILES</key><integer>0</integer>'
                             b'<key>LON_NB_TILES</key><integer>0</integer></dict></plist>\n'),
    ('tile_index_metro_dat.PNG', b''),
    ('coord_metro_node_dat.PNG', b''),
    ('adj_metro_node_dat.PNG', struct.pack('>i', 0)),
    ('metro_way_name_dat.PNG', b''),
]
for (sku,) in rows("select zproductsku from zcity where zguide=1"):
    write_zip(os.path.join(out, 'raw', 'st_' + sku), graph)
    write_zip(os.path.join(out, 'raw', 'me_' + sku), no_metro)

print('build.py: %s, %d pictures, %d pages, routes for %s' % (db_name, len(pictures), len(pages),
      ', '.join(r[0] for r in rows("select zproductsku from zcity where zguide=1"))))
