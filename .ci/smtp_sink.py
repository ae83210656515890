#!/usr/bin/env python3
"""A plain SMTP server on loopback for the tests: stores each mail it gets as a .eml file.
usage: smtp_sink.py HOST PORT DIRECTORY"""
import os
import sys
import time
import warnings

warnings.simplefilter("ignore", DeprecationWarning)
import asyncore  # noqa: E402
import smtpd  # noqa: E402


class Sink(smtpd.SMTPServer):
    def process_message(self, peer, mailfrom, rcpttos, data, **kwargs):
        name = os.path.join(sys.argv[3], "%d-%d.eml" % (time.time() * 1000, os.getpid()))
        with open(name, "wb") as f:
            f.write(("X-Rcpt-To: %s\r\n" % ",".join(rcpttos)).encode())
            f.write(data if isinstance(data, bytes) else data.encode())


os.makedirs(sys.argv[3], exist_ok=True)
Sink((sys.argv[1], int(sys.argv[2])), None, decode_data=False)
asyncore.loop()
