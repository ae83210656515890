#!/usr/bin/python3
"""SMTP server on loopback for the tests (Debian's python3-aiosmtpd). It offers STARTTLS with the given
certificate and, once TLS is on, AUTH PLAIN/LOGIN for the test user "dan-test" with password "dan-test"
(like Postfix also after HELO); mail without AUTH is accepted too. Each mail is stored as a .eml file, its first line X-Rcpt-To: <recipients>.
usage: smtp_sink.py HOST PORT DIRECTORY CERT KEY"""
import asyncio
import itertools
import os
import ssl
import sys
import time

from aiosmtpd.smtp import SMTP, AuthResult, LoginPassword

USER = b"dan-test"
PASSWORD = b"dan-test"
COUNTER = itertools.count()


class Sink:
    async def handle_RCPT(self, server, session, envelope, address, rcpt_options):
        # like Postfix, an empty recipient (RCPT TO:<>) is refused
        if not address.strip("<>"):
            return "501 5.1.3 Bad recipient address syntax"
        envelope.rcpt_tos.append(address)
        return "250 OK"

    async def handle_DATA(self, server, session, envelope):
        name = os.path.join(sys.argv[3], "%d-%d-%d.eml" % (time.time() * 1000, os.getpid(), next(COUNTER)))
        with open(name, "wb") as f:
            f.write(("X-Rcpt-To: %s\r\n" % ",".join(envelope.rcpt_tos)).encode())
            f.write(envelope.original_content)
        return "250 OK"


class Server(SMTP):
    async def smtp_AUTH(self, arg):
        # like Postfix, AUTH is taken after HELO as well as after EHLO
        if self.session.host_name:
            self.session.extended_smtp = True
        return await super().smtp_AUTH(arg)


def authenticator(server, session, envelope, mechanism, auth_data):
    ok = (isinstance(auth_data, LoginPassword)
          and auth_data.login == USER and auth_data.password == PASSWORD)
    return AuthResult(success=ok, handled=False)


os.makedirs(sys.argv[3], exist_ok=True)
context = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
context.load_cert_chain(sys.argv[4], sys.argv[5])
loop = asyncio.new_event_loop()
loop.run_until_complete(loop.create_server(
    lambda: Server(Sink(), hostname="dan-smtp-sink", decode_data=False, tls_context=context,
                 authenticator=authenticator, auth_required=False, auth_require_tls=True),
    sys.argv[1], int(sys.argv[2])))
loop.run_forever()
