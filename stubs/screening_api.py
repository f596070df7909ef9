"""Stand-in for the screening API, whose server can't be had here.

A small HTTP server for the two paths the app posts to. It answers each request from what it
holds: a table of reported and verified numbers, and the signs of a scam in a message's text.

    python3 stubs/screening_api.py PORT DEVICE_KEY

PORT 0 takes any free port; the port listened on is printed on the first line. Only requests
that carry DEVICE_KEY in the X-Device-Key header are answered (else 401).
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# Reports made against a number by other users.
REPORTED = {"+27215550100": 9, "+27215550111": 4, "+27825550123": 7}
# Numbers that belong to a known business, with its name.
VERIFIED = {"+27105550000": "Standard Test Bank"}

# Each sign found in a message adds its weight to the message's score.
MESSAGE_SIGNS = [
    (re.compile(r"https?://|www\.|\b[a-z0-9-]+\.(ly|co|link|xyz)/", re.I), 35, "Contains a link"),
    (re.compile(r"\b(pin|otp|password|one[- ]time pin)\b", re.I), 40, "Asks for a PIN, OTP or password"),
    (re.compile(r"\b(urgent|immediately|suspended|winner|won|prize|claim)\b", re.I), 30,
     "Urgent or prize wording"),
]


def e164(raw):
    digits = re.sub(r"\D", "", raw or "")
    if (raw or "").strip().startswith("+"):
        return "+" + digits
    if digits.startswith("00"):
        return "+" + digits[2:]
    if digits.startswith("0") and len(digits) == 10:
        return "+27" + digits[1:]
    return "+" + digits if digits else None


def screen_call(request):
    number = e164(request.get("number"))
    reports = REPORTED.get(number, 0)
    label = VERIFIED.get(number)
    score = min(100, reports * 10)
    reasons = ["Reported by %d people" % reports] if reports else []
    if label:
        reasons.append("Verified business")
    if score >= 70:
        action, verdict = "blocked", "dangerous"
    elif score >= 30:
        action, verdict = "silenced", "suspicious"
    else:
        action, verdict = "allowed", "safe" if label else "unknown"
    return {"number": number, "action": action, "verdict": verdict, "score": score, "label": label,
            "verified": label is not None, "reasons": reasons}


def scan_message(request):
    text = request.get("text", "")
    score, reasons = 0, []
    for pattern, weight, reason in MESSAGE_SIGNS:
        if pattern.search(text):
            score += weight
            reasons.append(reason)
    reports = REPORTED.get(request.get("sender"), 0)
    if reports:
        score += 40
        reasons.append("Sender reported by %d people" % reports)
    score = min(100, score)
    if score >= 60:
        action, verdict = "blocked", "scam"
    elif score >= 30:
        action, verdict = "flagged", "suspicious"
    else:
        action, verdict = "delivered", "safe"
    return {"action": action, "verdict": verdict, "score": score, "reasons": reasons}


ROUTES = {"/shield/device/calls/screen": screen_call, "/shield/device/messages/scan": scan_message}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path)
        if self.headers.get("X-Device-Key") != self.server.device_key:
            return self.answer(401, {"error": "unknown device key"})
        if route is None:
            return self.answer(404, {"error": "no such path"})
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.answer(400, {"error": "body is not JSON"})
        self.answer(200, route(request))

    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.device_key = sys.argv[2]
    print(server.server_address[1], flush=True)
    server.serve_forever()
