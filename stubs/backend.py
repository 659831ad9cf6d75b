#!/usr/bin/env python3
"""Stand-in for the app's web backend (nobody has the real one), written from the app's callers.

Serves http://localhost:8080/index.php?r=<route>, each route a form POST of one field that holds
JSON, and answers JSON computed from the users and relations of backend-data.json, kept in memory
(each start begins from the file). Route names are matched without regard to case.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "backend-data.json")) as f:
    STATE = json.load(f)
STATE["locations"] = []
LOCK = threading.Lock()


def user(email):
    return next((u for u in STATE["users"] if u["email"] == email), None)


def person(email, relid):
    u = user(email)
    return {"first_name": u["first_name"], "last_name": u["last_name"], "email": email, "relid": relid}


def login(form):
    data = json.loads(form["Login"])
    u = user(data.get("email"))
    if u is None:
        return {"success": "false", "message": "No account for " + str(data.get("email"))}
    if u["password"] != data.get("password"):
        return {"success": "false", "message": "Wrong password"}
    info = {"email": u["email"], "user_name": u["email"], "password": u["password"],
            "first_name": u["first_name"], "last_name": u["last_name"]}
    return {"success": "true", "message": "Welcome " + u["first_name"], "login_info": info}


def get_friend_list(form):
    email = form["friend"]
    if user(email) is None:
        return {"success": "false", "message": "No account for " + email}
    requests, friends = [], []
    for r in STATE["relations"]:
        if r["status"] == "pending" and r["friend"] == email:
            requests.append(person(r["user"], r["id"]))
        elif r["status"] == "accepted" and email in (r["user"], r["friend"]):
            other = r["friend"] if r["user"] == email else r["user"]
            friends.append(person(other, r["id"]))
    return {"success": "true", "message": "Friend list", "request_list": requests, "friend_list": friends}


def accept_friend_request(form):
    data = json.loads(form["Relation"])
    for r in STATE["relations"]:
        if (str(r["id"]) == str(data.get("id")) and r["user"] == data.get("user")
                and r["friend"] == data.get("friend") and r["status"] == "pending"):
            r["status"] = "accepted"
            return {"success": "true", "message": "Friend request accepted"}
    return {"success": "false", "message": "No pending friend request"}


def update_location(form):
    location = json.loads(form["Locations"])
    STATE["locations"].append(location)
    print("location kept: " + json.dumps(location, sort_keys=True), flush=True)
    return {"success": "true", "message": "Location updated"}


ROUTES = {"register/login": login, "relation/getfriendlist": get_friend_list,
          "relation/acceptfriendrequest": accept_friend_request,
          "locations/updatelocation": update_location}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = parse_qs(urlsplit(self.path).query).get("r", [""])[0].lower()
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        if route not in ROUTES:
            status, answer = 404, {"success": "false", "message": "Unknown route " + route}
        else:
            try:
                with LOCK:
                    status, answer = 200, ROUTES[route](form)
            except (KeyError, ValueError, AttributeError) as e:
                status, answer = 400, {"success": "false", "message": "Bad request: " + repr(e)}
        body = json.dumps(answer).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
