"""Stand-in for Iberdrola's charge point detail endpoint, for running the bot on this machine.

python3 stubs/iberdrola.py PORT DATAFILE   (listens on 127.0.0.1 only)

A POST of {"dto":{"cuprId":[N, ...]}} answers {"entidad":[...]}, one entity for each id
that DATAFILE knows. DATAFILE is read anew at each request: edit a status there and the
next poll sees it. DATAFILE: {"<cuprId>": {"cuprName", "streetName", "streetNum",
"townName", "status": [one status code per connector]}, ...}
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def entidad(cupr_id, charger):
    sockets = [{"logicalSocketId": i + 1,
                "status": {"statusCode": status},
                "physicalSocket": [{"physicalSocketId": i + 1, "physicalSocketCode": f"{cupr_id}-{i + 1}",
                                    "status": {"statusCode": status}}]}
               for i, status in enumerate(charger["status"])]
    address = {key: charger[key] for key in ("streetName", "streetNum", "townName")}
    return {"cpId": int(cupr_id), "logicalSocket": sockets,
            "locationData": {"cuprId": int(cupr_id), "cuprName": charger["cuprName"],
                             "supplyPointData": {"cpAddress": address}}}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):  # one request a poll: too many to print
        pass

    def do_POST(self):
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)))
            ids = [str(i) for i in request["dto"]["cuprId"]]
            with open(sys.argv[2], encoding="utf-8") as f:
                chargers = json.load(f)
            code, answer = 200, {"entidad": [entidad(i, chargers[i]) for i in ids if i in chargers]}
        except (ValueError, KeyError, TypeError) as e:
            code, answer = 400, {"error": str(e)}
        body = json.dumps(answer).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
