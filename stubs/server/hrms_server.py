"""Stand-in for the company's HRMS API server (which can't be had here), for the HRMS Android app.

Run: python3 stubs/server/hrms_server.py [--port 8080]   (binds 127.0.0.1 only)
Employees come from employees.csv next to this file; all other state lives in memory.
POST endpoints match the last path segment under any prefix. GET .../images/<name> serves images/.
OTPs are printed to stdout instead of being emailed.
"""
import argparse, csv, json, os, random, threading, datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
MONTHS = "Jan Feb Mar Apr May Jun Jul Aug Sep Oct Nov Dec".split()
with open(os.path.join(HERE, "employees.csv"), newline="") as f:
    EMP = {r["code"]: r for r in csv.DictReader(f)}
OTPS, VERIFIED, MARKS = {}, set(), {}  # MARKS[(code, date)] = {"in": datetime, "out": datetime|None, ...}
LOCK = threading.Lock()


class Err(Exception):
    pass  # args: (http status, message)


def by_email(email):
    return next((e for e in EMP.values() if e["email"].lower() == email.strip().lower()), None)


def dmy(d):
    return "%02d-%s-%d" % (d.day, MONTHS[d.month - 1], d.year)


def hm(t):
    return "%02d:%02d %s" % ((t.hour % 12) or 12, t.minute, "AM" if t.hour < 12 else "PM")


def emp(f):
    e = EMP.get(need(f, "username"))
    if not e:
        raise Err(403, "Session expired or unknown employee.")
    return e


def need(f, k):
    v = f.get(k)
    if v is None or str(v).strip() == "":
        raise Err(400, "Missing required field: " + k)
    return str(v).strip()


def ok(msg, good=True):
    return {"isSuccessful": good, "responseMessage": msg}


def data(d, good=True):
    return {"isSuccessful": good, "data": d}


def login(f):
    e, pw = EMP.get(need(f, "username")), need(f, "password")
    if not e or e["password"] != pw:
        return ok("Invalid employee code or password.", False)
    m = MARKS.get((e["code"], datetime.date.today()), {})
    return dict(ok("Login successfully."), username=e["code"], checkIn=bool(m), checkOut=bool(m.get("out")),
                attributes={"UserName": e["code"], "UserID": e["user_id"], "Name": e["name"],
                            "Designation": e["designation"], "Image": e["image"], "email": e["email"],
                            "Status": "Active"})


def send_otp(f):
    e = by_email(need(f, "email"))
    if not e:
        return ok("Email is not registered.", False)
    otp = "%06d" % random.randrange(10 ** 6)
    OTPS[e["email"]] = otp
    VERIFIED.discard(e["email"])
    print("OTP for %s: %s" % (e["email"], otp), flush=True)
    return ok("OTP sent to your email.")


def verify_otp(f):
    e, code = by_email(need(f, "email")), need(f, "otpCode")
    if not e or OTPS.get(e["email"]) != code:
        return ok("Invalid OTP.", False)
    del OTPS[e["email"]]
    VERIFIED.add(e["email"])
    return ok("OTP verified.")


def reset_password(f):
    e, pw = by_email(need(f, "email")), need(f, "password")
    if not e or e["email"] not in VERIFIED:
        return ok("Please verify the OTP first.", False)
    e["password"] = pw
    VERIFIED.discard(e["email"])
    return ok("Password reset successfully.")


def profile(f):
    e = emp(f)
    return data({"Name": e["name"], "Designation": e["designation"], "Email": e["email"],
                 "EmployeeCode": e["code"], "ReportTo": e["report_to"], "Image": e["image"]})


def times(d, m):
    out = hm(m["out"]) if m.get("out") else ("Pending" if d >= datetime.date.today() else "Missed")
    return (hm(m["in"]) if m else "Pending"), (out if m else "Pending")


def dashboard(f):
    e, today = emp(f), datetime.date.today()
    i, o = times(today, MARKS.get((e["code"], today), {}))
    return {"isSuccessful": True, "date": dmy(today), "checkInTime": i, "checkOutTime": o}


def mark(f):
    e = emp(f)
    try:
        kind = int(need(f, "attendanceType"))
    except ValueError:
        raise Err(400, "attendanceType must be 0 (IN) or 1 (OUT)")
    now = datetime.datetime.now()
    key = (e["code"], now.date())
    m = MARKS.get(key)
    extra = {k: f.get(k) for k in ("latitude", "longitude", "attendanceAddress", "userRemarks", "attendanceSource")}
    if kind == 0:
        if not m:
            m = MARKS[key] = {"in": now, "out": None, "inInfo": extra}
        return data({"checkIn": True, "checkOut": bool(m["out"])})
    if not m:
        return data({"checkIn": False, "checkOut": False}, False)
    m["out"], m["outInfo"] = now, extra  # latest OUT wins
    return data({"checkIn": True, "checkOut": True})


def history(f):
    e = emp(f)
    try:
        mo, yr = int(need(f, "month")), int(need(f, "year"))
    except ValueError:
        raise Err(400, "month and year must be numbers")
    rows = []
    for d in sorted(d for c, d in MARKS if c == e["code"] and d.month == mo and d.year == yr):  # oldest first
        i, o = times(d, MARKS[(e["code"], d)])
        rows.append({"date": dmy(d), "checkInTime": i, "checkOutTime": o, "employeeId": e["user_id"]})
    return data(rows)


ROUTES = {"login": login, "sendOtp": send_otp, "verifyOtp": verify_otp, "resetPassword": reset_password,
          "profile": profile, "getDashboardInfo": dashboard, "markAttendance": mark, "getAttendanceHistory": history}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *a):
        pass

    def send(self, code, body, ctype="application/json"):
        if ctype == "application/json":
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        parts = urlparse(self.path).path.split("/")
        p = os.path.join(HERE, "images", parts[-1])
        if len(parts) > 2 and parts[-2] == "images" and parts[-1] not in ("", ".", "..") and os.path.isfile(p):
            with open(p, "rb") as fh:
                return self.send(200, fh.read(), "image/png")
        self.send(404, {"error": {"message": "Not found."}})

    def do_POST(self):
        name = urlparse(self.path).path.rstrip("/").split("/")[-1]
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        try:
            if name not in ROUTES:
                raise Err(404, "Unknown endpoint: " + name)
            if name == "markAttendance":  # JSON body
                try:
                    f = json.loads(raw or "{}")
                    assert isinstance(f, dict)
                except (ValueError, AssertionError):
                    raise Err(400, "Body must be a JSON object.")
            else:  # form body, whatever the Content-Type header says
                f = {k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()}
            with LOCK:
                res = ROUTES[name](f)
            self.send(200, res)
        except Err as x:
            self.send(x.args[0], {"error": {"message": x.args[1]}})


if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8080)
    srv = ThreadingHTTPServer(("127.0.0.1", ap.parse_args().port), Handler)
    print("HRMS stand-in listening on http://127.0.0.1:%d" % srv.server_address[1], flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass
