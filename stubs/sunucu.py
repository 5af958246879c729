"""Replacement backend for NYS: starts the stub server (https on 443, http on 80) on 127.0.0.1.

python3 stubs/sunucu.py --veri stubs/veri.json --sertifika DIR [--outbox FILE]
DIR holds sunucu.pem (key and certificate) made by stubs/sertifika.sh. POST /__sifirla puts the
state back to the starting data; GET /__veri returns the current state (both for tests).
"""
import argparse
import importlib
import json
import os
import pkgutil
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import cekirdek  # noqa: E402
import uclar  # noqa: E402


class Isleyici(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def _yanitla(self):
        uzunluk = int(self.headers.get("Content-Length") or 0)
        ham = self.rfile.read(uzunluk) if uzunluk else b""
        if self.path.startswith("/__sifirla"):
            cekirdek.sifirla()
            durum, tur, govde, ek = 200, "application/json", b'{"status":"success"}', {}
        elif self.path.startswith("/__veri"):
            with cekirdek.KILIT:
                govde = json.dumps(cekirdek.VERI, ensure_ascii=False).encode("utf-8")
            durum, tur, ek = 200, "application/json; charset=utf-8", {}
        else:
            durum, tur, govde, ek = cekirdek.isle(cekirdek.Istek(self.command, self.path, self.headers, ham))
        self.send_response(durum)
        self.send_header("Content-Type", tur)
        self.send_header("Content-Length", str(len(govde)))
        for ad, deger in ek.items():
            self.send_header(ad, deger)
        self.end_headers()
        self.wfile.write(govde)

    do_GET = do_POST = do_PUT = do_DELETE = _yanitla

    def log_message(self, bicim, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), bicim % args))


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--veri", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "veri.json"))
    ap.add_argument("--sertifika", required=True)
    ap.add_argument("--outbox")
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--http-port", type=int, default=80)
    a = ap.parse_args()
    cekirdek.AYARLAR["outbox"] = a.outbox
    for modul in pkgutil.iter_modules(uclar.__path__):
        importlib.import_module("uclar." + modul.name)
    cekirdek.yukle(a.veri)
    baglam = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    baglam.load_cert_chain(os.path.join(a.sertifika, "sunucu.pem"))
    guvenli = ThreadingHTTPServer(("127.0.0.1", a.https_port), Isleyici)
    guvenli.socket = baglam.wrap_socket(guvenli.socket, server_side=True)
    duz = ThreadingHTTPServer(("127.0.0.1", a.http_port), Isleyici)
    threading.Thread(target=duz.serve_forever, daemon=True).start()
    print("hazir", flush=True)
    guvenli.serve_forever()


if __name__ == "__main__":
    main()
