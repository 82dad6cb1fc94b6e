#!/usr/bin/env python3
# Stand-in for the app's content web service (the CMS behind Consts.BASE_URL), written for
# the CityScape project. The real service cannot be had, so this server answers the five
# .../retrieve endpoints in the shapes DataManager parses, from its own small data set
# (data.json next to this file), and serves every file that data links to (placeholder PNGs,
# KML routes, page-2 template JSON, 3D model zips, WAV commentaries, video pages), all
# generated in code. Python 3 standard library only; listens on 127.0.0.1 only.
#
#   python3 stubs/server/content_server.py --port 8765     (--port 0 picks a free port)
# The first stdout line is "PORT <n>". App base URL: http://127.0.0.1:<n>/ws/

import argparse, functools, hashlib, io, json, math, os, re, struct, unicodedata, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from html import escape

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    D = json.load(f)
VILLES = {v["nid"]: v for v in D["villes"]}
BATS = {b["nid"]: b for b in D["batiments"]}
BALS = {b["nid"]: b for b in D["balades"]}

# Pixel size of each image rendition (tpl sizes come from their names).
SIZES = {"cs_list_ipad": (300, 200), "cs_fullscreen_16_9_ipad": (1024, 576),
         "cs_fullscreen_ipad": (1024, 768), "cs_home_right_ipad": (340, 200),
         "cs_batiment_page_3_ipad": (512, 768), "cs_batiment_page_1_gauche_ipad": (512, 768),
         "cs_list_iphone_sd": (160, 120), "cs_fullscreen_iphone_sd": (320, 480),
         "default": (400, 300), "thumb": (320, 180)}
TPL = ["cs_batiment_page_2_tpl_%s" % s for s in ("170x100", "170x200", "170x300", "340x200", "510x300")]
for _n in TPL:
    SIZES[_n] = tuple(int(x) for x in _n.rsplit("_", 1)[1].split("x"))

FILES = {}  # path (no leading slash) -> (content type, zero-argument maker returning bytes)


# ---------------------------------------------------------------- generated files
@functools.lru_cache(maxsize=256)
def png(w, h, rgb):
    def chunk(t, data):
        return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data) & 0xffffffff)
    raw = (b"\x00" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def colour(key):
    """A distinct, stable colour per image key (hue from a hash of the key)."""
    d = hashlib.md5(key.encode()).digest()
    hue, s, v = d[0] / 255 * 6, 0.45 + d[1] / 255 * 0.35, 0.65 + d[2] / 255 * 0.3
    i, f = int(hue) % 6, hue - int(hue)
    p, q, t = v * (1 - s), v * (1 - s * f), v * (1 - s * (1 - f))
    r, g, b = [(v, t, p), (q, v, p), (p, v, t), (p, q, v), (t, p, v), (v, p, q)][i]
    return (int(r * 255), int(g * 255), int(b * 255))


def wav(tone_hz, seconds=0.6, rate=8000):
    n = int(rate * seconds)
    data = bytes(int(128 + 60 * math.sin(2 * math.pi * tone_hz * i / rate) * min(1, (n - i) / 800))
                 for i in range(n))
    fmt = struct.pack("<HHIIHH", 1, 1, rate, rate, 1, 8)
    return (b"RIFF" + struct.pack("<I", 36 + len(data)) + b"WAVE" + b"fmt " + struct.pack("<I", 16) + fmt
            + b"data" + struct.pack("<I", len(data)) + data)


def model_zip(name, title):
    v = [(x, y, z) for x in (-5, 5) for y in (0, 10) for z in (-5, 5)]  # vertex i = 4x + 2y + z
    faces = [(1, 2, 4, 3), (5, 7, 8, 6), (1, 5, 6, 2), (3, 4, 8, 7), (1, 3, 7, 5), (2, 6, 8, 4)]
    obj = ["# %s: placeholder cube (CityScape content-service stand-in)" % title,
           "mtllib %s.mtl" % name, "o %s" % name]
    obj += ["v %d %d %d" % p for p in v] + ["usemtl facade"]
    for a, b, c, d in faces:  # two triangles per side
        obj += ["f %d %d %d" % (a, b, c), "f %d %d %d" % (a, c, d)]
    r, g, b = (x / 255 for x in colour(name))
    mtl = ["newmtl facade", "Ka 0.2 0.2 0.2", "Kd %.3f %.3f %.3f" % (r, g, b), "Ks 0 0 0", "d 1", "illum 1"]
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        z.writestr(name + ".obj", "\n".join(obj) + "\n")
        z.writestr(name + ".mtl", "\n".join(mtl) + "\n")
    return buf.getvalue()


def kml(bal):
    stops = [BATS[n] for n in bal["etapes"]]
    coords = "".join("\n\t\t\t%s,%s,0" % (b["lon"], b["lat"]) for b in stops) + "\n\t\t"  # a tuple a line
    marks = "".join("<Placemark><name>%s</name><Point><coordinates>%s,%s,0</coordinates></Point></Placemark>"
                    % (escape(b["title"]), b["lon"], b["lat"]) for b in stops)
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<kml xmlns="http://www.opengis.net/kml/2.2"><Document>'
            "<name>%s</name><Placemark><name>Parcours</name><LineString><coordinates>%s</coordinates>"
            "</LineString></Placemark>%s</Document></kml>\n" % (escape(bal["title"]), coords, marks)).encode()


def html_page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body style="font-family:sans-serif">%s</body></html>' % (escape(title), body))


# ---------------------------------------------------------------- links
class Links:
    """Builds absolute URLs on the server's own address and registers what each one serves."""

    def __init__(self, base):
        self.base = base

    def file(self, path, ctype, maker):
        FILES.setdefault(path, (ctype, maker))
        return self.base + path

    def img(self, key, rendition):
        w, h = SIZES[rendition]
        return {"url": self.file("files/img/%s/%s.png" % (key, rendition), "image/png",
                                 lambda: png(w, h, colour(key)))}

    def video(self, key, title):
        thumb = self.img("video-" + key, "thumb")["url"]
        page = html_page(title, '<h1>%s</h1><img src="/files/img/video-%s/thumb.png" width="320" height="180" '
                                'alt=""><p>Vidéo de démonstration (service de contenu de substitution).</p>'
                         % (escape(title), escape(key)))
        url = self.file("files/video/%s.html" % key, "text/html; charset=utf-8", lambda: page.encode())
        return {"title": title, "base_id": key, "session_id": "stub-session", "thumb": thumb, "url": url}


def term(terms, value):
    for t in terms:
        if t.get("min", -10 ** 9) <= value <= t.get("max", 10 ** 9):
            return t
    return None


def loc(lid, name, lat, lon):
    return {"lid": lid, "name": name, "latitude": lat, "longitude": lon}


def partenaires_html(ville):
    items = "".join("<li>%s</li>" % escape(p) for p in ville["partenaires"])
    return "<html><body><h3>Partenaires %s</h3><ul>%s</ul></body></html>" % (escape(ville["title"]), items)


VIDEO_TITLES = {"video": ("field_video", "Présentation"), "tout_images": ("field_video_tout_images", "Toutes les images"),
                "interview": ("field_interview", "Interview de l'architecte"),
                "contextualisation": ("field_video_contextualisation", "Le bâtiment dans son quartier")}


def batiment_obj(L, b):
    nid, key, ville = b["nid"], "batiment-%d" % b["nid"], VILLES[b["ville"]]
    archi, annee = D["architectes"][str(b["archi"])], term(D["annees"], b["annee"])
    o = {"title": b["title"], "nid": nid, "type": "batiment", "language": "fr", "field_nom": b["title"],
         "field_chapo": "<p>%s, %s (%d).</p>" % (escape(b["title"]), escape(archi), b["annee"]),
         "field_descriptif": "<p>%s, construit en %d par %s, %s.</p>" % (
             escape(b["title"]), b["annee"], escape(archi), escape(b["adresse"])),
         "field_infos_generale_html": "<ul><li>Architecte : %s</li><li>Année : %d</li><li>Type : %s</li>"
                                      "<li>Adresse : %s</li></ul>" % (escape(archi), b["annee"],
                                                                     escape(D["types"][str(b["type"])]), escape(b["adresse"])),
         "partenaires": partenaires_html(ville),
         "field_localisation": loc(1000 + nid, b["adresse"], b["lat"], b["lon"]),
         "field_ville": [{"target_id": b["ville"]}],
         "field_template_batiment": {"tid": b["template"]},
         "field_type_batiment": {"tid": b["type"], "value": D["types"][str(b["type"])]},
         "field_annee_construction": {"tid": annee["tid"], "value": str(b["annee"])},  # not parsed by the app
         "field_agence": [{"target_id": b["archi"], "value": archi}],
         "field_visuel_defaut": [dict({"url": L.img(key, "default")["url"]},
                                      **{r: L.img(key, r) for r in ("cs_list_ipad", "cs_fullscreen_16_9_ipad",
                                                                   "cs_batiment_page_1_gauche_ipad", "cs_list_iphone_sd")})],
         "field_visuel_tab_page_3": [{"cs_batiment_page_3_ipad": L.img(key + "-p3", "cs_batiment_page_3_ipad")}],
         "field_visuel_tab": [{r: L.img("%s-v%d" % (key, i), r) for r in ["cs_fullscreen_ipad", "cs_list_ipad"] + TPL}
                              for i in range(1, b["visuels"] + 1)],
         "field_visuel_mob": [{r: L.img("%s-v%d" % (key, i), r) for r in ("cs_fullscreen_iphone_sd", "cs_list_iphone_sd")}
                              for i in range(1, b["visuels"] + 1)]}
    for v in b["videos"]:
        field, label = VIDEO_TITLES[v]
        o[field] = L.video("%s-%s" % (key, v.replace("_", "-")), "%s : %s" % (label, b["title"]))
    if b.get("model3d"):
        o["field_player_3d"] = {"url": L.file("files/3d/%s.zip" % key, "application/zip",
                                              lambda: model_zip(key, b["title"]))}
    return o


def balade_obj(L, w):
    nid, key, ville = w["nid"], "balade-%d" % w["nid"], VILLES[w["ville"]]
    stops = [BATS[n] for n in w["etapes"]]
    duree, dist = term(D["durees"], w["duree"]), term(D["distances"], w["distance"])
    audio = []
    for i, s in enumerate(stops, 1):
        audio.append({"url": L.file("files/audio/%s-etape-%d.wav" % (key, i), "audio/wav",
                                    functools.partial(wav, 330 + 110 * i)),
                      "filename": "%s-etape-%d.wav" % (key, i), "filemime": "audio/wav"})
    return {"title": w["title"], "nid": nid, "type": "balade", "language": "fr", "field_nom": w["title"],
            "field_chapo": "<p>%d étapes, environ %d min.</p>" % (len(stops), w["duree"]),
            "field_descriptif": "<p>%s : %s.</p>" % (escape(w["title"]), escape(", ".join(s["title"] for s in stops))),
            "partenaires": partenaires_html(ville),
            "field_theme_balade": {"tid": w["theme"][0], "value": w["theme"][1]},
            "field_quartier": {"value": w["quartier"]},
            "field_ville": [{"target_id": w["ville"]}],
            "field_duree": str(w["duree"]), "field_distance": str(w["distance"]),  # minutes, metres
            "field_filtre_duree": {"tid": duree["tid"], "name": duree["name"]},  # not parsed by the app
            "field_filtre_distance": {"tid": dist["tid"], "name": dist["name"]},  # not parsed by the app
            "field_localisation": loc(1000 + nid, "Départ : " + stops[0]["title"], stops[0]["lat"], stops[0]["lon"]),
            "field_batiment": [{"target_id": s["nid"]} for s in stops],
            "field_commentaire_audio": audio,
            "field_fichier_parcours": {"url": L.file("files/kml/%s.kml" % key, "application/vnd.google-earth.kml+xml",
                                                     lambda: kml(w))},
            "field_visuel_defaut": [L.img(key, "default")],
            "field_media_transition": [L.video("%s-transition-%d" % (key, i), "De %s à %s" % (a["title"], b["title"]))
                                       for i, (a, b) in enumerate(zip(stops, stops[1:]), 1)],
            "field_video_quartier": L.video(key + "-quartier", "Le quartier " + w["quartier"]),
            "field_voir_aussi": [{"target_id": o["nid"]} for o in D["balades"]
                                 if o["ville"] == w["ville"] and o["nid"] != nid]}


def actu_obj(L, a):
    key = "actu-%d" % a["nid"]
    return {"nid": a["nid"], "title": a["title"], "type": "actualite", "field_ville": [{"target_id": a["ville"]}],
            "body": "<p>%s</p><p>%s</p>" % (escape(a["title"]), escape(a["chapo"])),
            "field_chapo": a["chapo"], "field_descriptif": "<p>%s</p>" % escape(a["chapo"]),
            "field_visuel": [L.img("%s-v%d" % (key, i), "default") for i in (1, 2)],
            "field_visuel_defaut": [L.img(key, "default")]}


def ville_obj(L, v, blocs=False):
    o = {"title": v["title"], "nid": v["nid"], "type": "ville", "language": "fr", "field_nom": v["title"],
         "field_localisation": loc(v["nid"], v["title"], v["lat"], v["lon"])}
    if blocs:  # alternate the city's buildings and walks: bloc 1 building, 2 walk, 3 building, 4 walk
        bats = [b for b in D["batiments"] if b["ville"] == v["nid"]]
        bals = [w for w in D["balades"] if w["ville"] == v["nid"]]
        items = [kx for pair in zip(bats, bals) for kx in (("batiment", pair[0]), ("balade", pair[1]))]
        for i, (kind, it) in enumerate(items[:4], 1):
            o["field_bloc_%d" % i] = {"type": kind, "id": it["nid"], "titre": it["title"],
                                     "img": {"cs_home_right_ipad": L.img("%s-%d" % (kind, it["nid"]), "cs_home_right_ipad")}}
    return o


# ---------------------------------------------------------------- endpoints
def haversine_m(lat1, lon1, lat2, lon2):
    p1, p2, dl, dp = map(math.radians, (lat1, lat2, lon2 - lon1, lat2 - lat1))
    h = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * 6371008.8 * math.asin(min(1.0, math.sqrt(h)))


def init(L, lat, lon):
    ville = min(D["villes"], key=lambda v: haversine_m(lat, lon, v["lat"], v["lon"]))
    vid = ville["nid"]
    bats = [b for b in D["batiments"] if b["ville"] == vid]
    detect = ville_obj(L, ville)
    detect["partenaires"] = partenaires_html(ville)
    return {"ville_detect": detect,
            "villes": [ville_obj(L, v, v["nid"] == vid) for v in D["villes"]],
            "balades": {str(w["nid"]): balade_obj(L, w) for w in D["balades"] if w["ville"] == vid},
            "batiments": {str(b["nid"]): batiment_obj(L, b) for b in bats},
            "batiment_template": {
                str(t): {"tid": t, "name": "Gabarit %d" % t, "field_fichier_json": {"url": L.file(
                    "files/template/template-%d.json" % t, "application/json; charset=utf-8",
                    functools.partial(lambda t: json.dumps({"layout": D["templates"][str(t)]},
                                                           ensure_ascii=False).encode(), t))}}
                for t in sorted({b["template"] for b in bats})},
            "actualites": {str(a["nid"]): actu_obj(L, a) for a in D["actualites"] if a["ville"] == vid}}


def fold(s):  # accent-free sort key, so "Équipement" sorts among the E's
    return unicodedata.normalize("NFKD", s).encode("ascii", "ignore").decode().casefold()


def keyed(items, idkey, namekey, sortkey):
    return {str(i[idkey]): {namekey: i[namekey], idkey: i[idkey]} for i in sorted(items, key=sortkey)}


def batiment_filters():
    used = lambda f: {f(b) for b in D["batiments"]}
    return {"villes": keyed([{"title": v["title"], "nid": v["nid"]} for v in D["villes"] if v["nid"] in used(lambda b: b["ville"])],
                            "nid", "title", lambda x: fold(x["title"])),
            "architectes": keyed([{"title": D["architectes"][str(a)], "nid": a} for a in used(lambda b: b["archi"])],
                                 "nid", "title", lambda x: fold(x["title"])),
            "type_batiments": keyed([{"name": D["types"][str(t)], "tid": t} for t in used(lambda b: b["type"])],
                                    "tid", "name", lambda x: fold(x["name"])),
            "annee": keyed([t for t in D["annees"] if t["tid"] in used(lambda b: term(D["annees"], b["annee"])["tid"])],
                           "tid", "name", lambda x: x["tid"])}


def balade_filters():
    out = {}
    for name, terms, field in (("duree", D["durees"], "duree"), ("distance", D["distances"], "distance")):
        tids = {term(terms, w[field])["tid"] for w in D["balades"]}
        out[name] = keyed([t for t in terms if t["tid"] in tids], "tid", "name", lambda x: x["tid"])
    return out


def matches(item, p, checks):
    kw = p.get("keyword", "").strip().casefold()
    if kw and kw not in item["title"].casefold():
        return False
    return all(not p.get(k) or p[k] in vals(item) for k, vals in checks.items())


def search_batiment(L, p):
    checks = {"city": lambda b: {str(b["ville"])}, "archi": lambda b: {str(b["archi"])},
              "annee_construction": lambda b: {str(term(D["annees"], b["annee"])["tid"])},
              "type_construction": lambda b: {str(b["type"])}}
    return {"batiments": {str(b["nid"]): batiment_obj(L, b) for b in D["batiments"] if matches(b, p, checks)}}


def search_balade(L, p):
    checks = {"city": lambda w: {str(w["ville"])}, "archi": lambda w: {str(BATS[n]["archi"]) for n in w["etapes"]},
              "distance": lambda w: {str(term(D["distances"], w["distance"])["tid"])},
              "duree": lambda w: {str(term(D["durees"], w["duree"])["tid"])}}
    return {"balades": {str(w["nid"]): balade_obj(L, w) for w in D["balades"] if matches(w, p, checks)}}


ROUTES = [(re.compile(r"(^|/)init/retrieve/?$"), "init"),
          (re.compile(r"(^|/)search_batiment_filters/retrieve/?$"), "bfilters"),
          (re.compile(r"(^|/)search_balade_filters/retrieve/?$"), "wfilters"),
          (re.compile(r"(^|/)search_batiment/retrieve/?$"), "sbat"),
          (re.compile(r"(^|/)search_balade/retrieve/?$"), "sbal")]
HOST_RE = re.compile(r"^[A-Za-z0-9.\-]+(:\d{1,5})?$|^\[[0-9A-Fa-f:.]+\](:\d{1,5})?$")


class Handler(BaseHTTPRequestHandler):
    server_version = "CityScapeStandIn/1.0"

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def links(self):
        host = self.headers.get("Host", "")
        if not HOST_RE.match(host):
            host = "%s:%d" % self.server.server_address[:2]
        return Links("http://%s/" % host)

    def params(self):
        url = urlsplit(self.path)
        p = {k: v[0].strip() for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if self.command == "POST":
            n = int(self.headers.get("Content-Length") or 0)
            body = self.rfile.read(n).decode("utf-8", "replace") if n > 0 else ""
            ctype = self.headers.get("Content-Type", "application/x-www-form-urlencoded")
            if "application/x-www-form-urlencoded" in ctype or "text/plain" in ctype:
                p.update({k: v[0].strip() for k, v in parse_qs(body, keep_blank_values=True).items()})
        return url.path, p

    def handle_any(self):
        path, p = self.params()
        for rx, name in ROUTES:
            if rx.search(path):
                L = self.links()
                if name == "init":
                    try:
                        lat, lon = float(p["lat"]), float(p["lon"])
                        if not (-90 <= lat <= 90 and -180 <= lon <= 180):
                            raise ValueError
                    except (KeyError, ValueError):
                        return self.send(400, {"error": "lat and lon (decimal degrees) are required"})
                    return self.send(200, init(L, lat, lon))
                if name == "bfilters":
                    return self.send(200, batiment_filters())
                if name == "wfilters":
                    return self.send(200, balade_filters())
                return self.send(200, (search_batiment if name == "sbat" else search_balade)(L, p))
        entry = FILES.get(path.lstrip("/"))
        if entry and self.command in ("GET", "HEAD"):
            return self.send(200, entry[1](), entry[0])
        self.send(404, {"error": "not found", "path": path})

    do_GET = do_POST = do_HEAD = handle_any


class Server(ThreadingHTTPServer):
    daemon_threads = True
    request_queue_size = 64


def register_all_files():
    """Build every response once so that every linked file path is known from the start."""
    L = Links("")
    for v in D["villes"]:
        init(L, v["lat"], v["lon"])
    search_batiment(L, {}), search_balade(L, {})


def main():
    ap = argparse.ArgumentParser(description="CityScape content-service stand-in (127.0.0.1 only)")
    ap.add_argument("--port", type=int, default=8765, help="TCP port; 0 picks a free one")
    args = ap.parse_args()
    register_all_files()
    httpd = Server(("127.0.0.1", args.port), Handler)
    print("PORT %d" % httpd.server_address[1], flush=True)
    print("CityScape content stand-in: base URL http://127.0.0.1:%d/ws/" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
