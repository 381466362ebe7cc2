// Stand-in for mail delivery: this adapter sends no mail. It appends each
// mail parse-server asks for (password reset, e-mail verification, other) as
// one JSON line to a log file, so a test run can see that a mail was asked for.
// Log file: env HOURSKEEPER_MAIL_LOG, else options.logFile (relative to this
// folder), else data/mails.log beside this file.
'use strict';
const fs = require('fs');
const path = require('path');

function MailAdapter(options) {
  options = options || {};
  const file = process.env.HOURSKEEPER_MAIL_LOG || options.logFile || 'data/mails.log';
  this.logFile = path.resolve(__dirname, file);
  fs.mkdirSync(path.dirname(this.logFile), { recursive: true });
}

MailAdapter.prototype._write = function (entry) {
  const line = JSON.stringify(Object.assign({ time: new Date().toISOString() }, entry));
  fs.appendFileSync(this.logFile, line + '\n');
  return Promise.resolve();
};

function userEmail(user) {
  return user && (user.get('email') || user.get('username'));
}

// Required by parse-server's MailAdapter interface.
MailAdapter.prototype.sendMail = function ({ to, subject, text }) {
  return this._write({ kind: 'mail', to, subject, text });
};

// Optional hooks; parse-server calls them instead of sendMail when present.
MailAdapter.prototype.sendPasswordResetEmail = function ({ link, appName, user }) {
  return this._write({ kind: 'passwordReset', to: userEmail(user), link, appName });
};

MailAdapter.prototype.sendVerificationEmail = function ({ link, appName, user }) {
  return this._write({ kind: 'verification', to: userEmail(user), link, appName });
};

module.exports = MailAdapter;
