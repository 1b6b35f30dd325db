"""Stand-in for the Telegram Bot API, for running the bot on this machine.

python3 stubs/telegram.py PORT   (listens on 127.0.0.1 only)

Bot side, as telegrambots calls it: /bot<token>/<method> with a JSON body;
deleteWebhook, getUpdates and sendMessage are served, any other method answers "ok": false.
User side, for a person trying the bot:
  POST /user/<chatId>/text   body: the typed text       -> queues a message update
  POST /user/<chatId>/press  body: a button's callback   -> queues a callback_query update
  GET  /user/<chatId>        the messages the bot sent to that chat, oldest first
"""
import json
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

updates = []  # queued updates, oldest first
sent = {}  # chat id -> [{"text": ..., "buttons": [[[label, callback_data], ...], ...]}]
counter = {"update": 0, "message": 0}
changed = threading.Condition()


def next_id(kind):
    counter[kind] += 1
    return counter[kind]


def chat(chat_id):
    return {"id": int(chat_id), "type": "private", "first_name": "user" + chat_id}


def user(chat_id):
    return {"id": int(chat_id), "is_bot": False, "first_name": "user" + chat_id}


def message(chat_id, text):
    return {"message_id": next_id("message"), "date": int(time.time()), "chat": chat(chat_id), "from": user(chat_id),
            "text": text}


def get_updates(request):
    offset = request.get("offset") or 0
    deadline = time.time() + min(request.get("timeout") or 0, 5)
    with changed:
        updates[:] = [u for u in updates if u["update_id"] >= offset]
        while not updates and time.time() < deadline:
            changed.wait(deadline - time.time())
        return list(updates)


def send_message(request):
    chat_id = str(request["chat_id"])
    rows = (request.get("reply_markup") or {}).get("inline_keyboard") or []
    buttons = [[[b.get("text"), b.get("callback_data")] for b in row] for row in rows]
    with changed:
        sent.setdefault(chat_id, []).append({"text": request.get("text"), "buttons": buttons})
        return message(chat_id, request.get("text"))


BOT_METHODS = {"deletewebhook": lambda request: True, "getupdates": get_updates, "sendmessage": send_message}


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, value):
        body = json.dumps(value).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        parts = self.path.strip("/").split("/")
        if len(parts) == 2 and parts[0] == "user":
            with changed:
                self.answer(200, sent.get(parts[1], []))
        else:
            self.answer(404, {"ok": False, "error_code": 404, "description": "Not Found"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode()
        parts = self.path.strip("/").split("/")
        if len(parts) == 3 and parts[0] == "user" and parts[2] in ("text", "press"):
            chat_id = parts[1]
            with changed:
                update = {"update_id": next_id("update")}
                if parts[2] == "text":
                    update["message"] = message(chat_id, body)
                else:
                    update["callback_query"] = {"id": str(update["update_id"]), "from": user(chat_id),
                                                "chat_instance": chat_id, "data": body,
                                                "message": message(chat_id, "")}
                updates.append(update)
                changed.notify_all()
            self.answer(200, {"ok": True, "update_id": update["update_id"]})
        elif len(parts) == 2 and parts[0].startswith("bot") and parts[1].lower() in BOT_METHODS:
            request = json.loads(body) if body else {}
            self.answer(200, {"ok": True, "result": BOT_METHODS[parts[1].lower()](request)})
        else:
            self.answer(404, {"ok": False, "error_code": 404, "description": "Not Found: " + self.path})


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
