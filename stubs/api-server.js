#!/usr/bin/env node
/*
 * STUB: a stand-in for the job-board app's PHP/MySQL REST API, for local runs and tests.
 *
 * Not the real server. All data lives in memory and is lost when the process ends. Mail is not
 * sent: OTPs and password-reset codes are printed to this console instead
 * ("OTP for <email>: 123456"). No npm dependencies, only node: built-ins (Node.js 20+).
 *
 * Start:   node stubs/api-server.js [data.json]
 *          PORT=18080 node stubs/api-server.js stubs/sample-data.json
 * Listens on 127.0.0.1, port from env PORT (default 8080); routes are at the root
 * (base URL http://127.0.0.1:8080/).
 *
 * data.json (optional) seeds the store:
 *   { "users":  [{ "full_name", "email", "mobile", "password" }], // created already verified
 *     "jobs":   [{ ...JobCreateRequest fields..., "poster_email": "..." }] }
 *
 * Every answer is JSON { success, message, data } except the resume download (raw PDF bytes).
 * Authenticated routes need "Authorization: Bearer <access_token>" from POST /auth/login.
 */
'use strict';
const http = require('node:http');
const crypto = require('node:crypto');
const fs = require('node:fs');

const PORT = Number(process.env.PORT) || 8080;
const HOST = '127.0.0.1';
const DAY_MS = 86400000;
const JOB_LIFETIME_MS = 30 * DAY_MS;
const TOKEN_TTL_S = 86400;
const OTP_TTL_MS = 15 * 60 * 1000;
const MAX_RESUME_BYTES = 10485760;
const MAX_BODY_BYTES = MAX_RESUME_BYTES + 1024 * 1024; // room for multipart overhead
const SESSION_EXPIRED = 'Your session has expired. Please sign in again.';
const RESUME_RULE = 'Resume must be a PDF up to 10 MB.';
const VISIBILITIES = ['Public', 'Recruiters', 'Private'];
const CANDIDATE_TYPES = ['FRESHER', 'EXPERIENCED', 'BOTH'];
const REPORT_REASONS = ['FAKE_JOB', 'PAYMENT_REQUEST', 'FRAUDULENT_LINK', 'MISLEADING_DETAILS', 'DUPLICATE_POST', 'OTHER'];
const APPLICATION_FEE = 100;
const DEFAULT_SKILLS = ['Android', 'AWS', 'C++', 'Customer Service', 'Data Analysis', 'Digital Marketing',
  'Docker', 'Excel', 'Figma', 'Git', 'Java', 'JavaScript', 'Kotlin', 'Node.js', 'PHP', 'Python',
  'React', 'Sales', 'SQL', 'Tally'];

// ---------------------------------------------------------------------------------------------
// In-memory store
// ---------------------------------------------------------------------------------------------
const db = {
  users: [],               // {id, uuid, full_name, email, mobile, password, role_id, verified, otp, reset}
  tokens: new Map(),       // token -> {user_id, device_id, expires_ms}
  profiles: new Map(),     // user_id -> profile fields
  resumes: new Map(),      // user_id -> {resume_id, file_name, file_size, bytes, uploaded_at}
  skills: DEFAULT_SKILLS.map((skill_name, i) => ({ id: i + 1, skill_name })), // catalogue
  userSkills: new Map(),   // user_id -> [{skill_id, experience_months, proficiency_level, is_primary_skill}]
  jobs: [],
  reports: [],             // {job_id, user_id, reason_code, report_details, evidence_reference, created_at}
  payments: [],            // {id, user_id, job_id, resume_id, utr, ...}
};
const seq = { user: 0, job: 0, resume: 0, payment: 0 };

// ---------------------------------------------------------------------------------------------
// Small helpers
// ---------------------------------------------------------------------------------------------
class ApiError extends Error {
  constructor(status, message) { super(message); this.status = status; }
}
const fail = (status, message) => { throw new ApiError(status, message); };
const str = (v) => (v === undefined || v === null ? '' : String(v).trim());
const optStr = (v) => str(v) || null;
const nowIso = () => new Date().toISOString();

/** null for absent/empty, NaN for non-numeric, else the number (numbers or numeric strings). */
function toNum(v) {
  if (v === undefined || v === null || (typeof v === 'string' && v.trim() === '')) return null;
  const n = typeof v === 'number' ? v : typeof v === 'string' ? Number(v.trim()) : NaN;
  return Number.isFinite(n) ? n : NaN;
}
function toId(v) {
  const n = toNum(v);
  return Number.isInteger(n) && n > 0 ? n : null;
}
const makeOtp = () => String(crypto.randomInt(0, 1000000)).padStart(6, '0');
function isValidDate(s) {
  if (!/^\d{4}-\d{2}-\d{2}$/.test(s)) return false;
  const d = new Date(`${s}T00:00:00Z`);
  return !Number.isNaN(d.getTime()) && d.toISOString().slice(0, 10) === s;
}
const userById = (id) => db.users.find((u) => u.id === id) || null;
const jobById = (id) => db.jobs.find((j) => j.id === id) || null;
const otpMatches = (entry, otp) => !!entry && entry.expires_ms > Date.now() && entry.code === str(otp);

// ---------------------------------------------------------------------------------------------
// Users and sessions
// ---------------------------------------------------------------------------------------------
function validateRegistration(b) {
  const full_name = str(b.full_name);
  const email = str(b.email).toLowerCase();
  const mobile = str(b.mobile);
  const password = typeof b.password === 'string' ? b.password : '';
  if (full_name.length < 2) fail(422, 'Full name must be at least 2 characters.');
  if (!/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(email)) fail(422, 'Enter a valid email address.');
  if (!/^\d{10}$/.test(mobile)) fail(422, 'Mobile number must be exactly 10 digits.');
  if (password.length < 8) fail(422, 'Password must be at least 8 characters.');
  if (db.users.some((u) => u.email === email)) fail(409, 'An account with this email already exists.');
  if (db.users.some((u) => u.mobile === mobile)) fail(409, 'An account with this mobile number already exists.');
  return { full_name, email, mobile, password };
}

function createUser({ full_name, email, mobile, password }, verified) {
  const user = {
    id: ++seq.user, uuid: crypto.randomUUID(), full_name, email, mobile,
    password, role_id: 2, verified, otp: null, reset: null, created_at: nowIso(),
  };
  db.users.push(user);
  return user;
}

function sendOtp(user) {
  user.otp = { code: makeOtp(), expires_ms: Date.now() + OTP_TTL_MS };
  console.log(`OTP for ${user.email}: ${user.otp.code}`);
}

function authenticate(req) {
  const m = /^Bearer\s+(\S+)\s*$/i.exec(req.headers.authorization || '');
  const session = m && db.tokens.get(m[1]);
  if (!session || session.expires_ms <= Date.now()) {
    if (session) db.tokens.delete(m[1]);
    fail(401, SESSION_EXPIRED);
  }
  const user = userById(session.user_id);
  if (!user) fail(401, SESSION_EXPIRED);
  return { user, token: m[1] };
}

// ---------------------------------------------------------------------------------------------
// Profiles
// ---------------------------------------------------------------------------------------------
function getProfile(user) {
  let p = db.profiles.get(user.id);
  if (!p) {
    const [first = '', ...rest] = user.full_name.trim().split(/\s+/);
    p = { first_name: first, last_name: rest.join(' ') || null, gender: null, date_of_birth: null, headline: null,
      about_me: null, total_experience: 0, experience_set: false, profile_visibility: 'Public', resume_url: null };
    db.profiles.set(user.id, p);
  }
  return p;
}

const SECTION_ADVICE = {
  basic_info: 'Add your first name and gender.',
  date_of_birth: 'Add your date of birth.',
  headline: 'Add a professional headline.',
  about: 'Write a short summary about yourself.',
  experience: 'Add your total experience.',
  resume: 'Upload your resume.',
};

function computeCompletion(user) {
  const p = getProfile(user);
  const sections = {
    basic_info: !!(p.first_name && p.gender),
    date_of_birth: !!p.date_of_birth,
    headline: !!p.headline,
    about: !!p.about_me,
    experience: p.experience_set || p.total_experience > 0,
    resume: db.resumes.has(user.id) || !!p.resume_url,
  };
  const keys = Object.keys(sections);
  const filled = keys.filter((k) => sections[k]).length;
  return {
    completion_percentage: Math.round((100 * filled) / keys.length),
    sections,
    recommendations: keys.filter((k) => !sections[k]).map((section) => ({ section, message: SECTION_ADVICE[section] })),
  };
}

function profileRecord(user) {
  const p = getProfile(user);
  return {
    user_id: user.id, first_name: p.first_name, last_name: p.last_name, email: user.email, mobile: user.mobile,
    gender: p.gender, date_of_birth: p.date_of_birth, headline: p.headline, about_me: p.about_me,
    total_experience: p.total_experience, profile_visibility: p.profile_visibility,
    profile_completion: computeCompletion(user).completion_percentage,
  };
}

// ---------------------------------------------------------------------------------------------
// Jobs
// ---------------------------------------------------------------------------------------------
function jobStatus(job) {
  if (job.status === 'Closed') return 'Closed';
  return Date.parse(job.expires_at) <= Date.now() ? 'Expired' : 'Active';
}

function postingRestriction(userId) {
  const confirmed = db.jobs.filter((j) => j.poster_id === userId && new Set(
    db.reports.filter((r) => r.job_id === j.id && r.reason_code === 'FAKE_JOB').map((r) => r.user_id)).size >= 2).length;
  const enabled = confirmed >= 2 ? 0 : 1;
  return {
    confirmed_fake_jobs: confirmed,
    posting_enabled: enabled,
    restriction_reason: enabled ? null : `Posting is disabled because ${confirmed} of your jobs were confirmed as fake.`,
  };
}

function createJob(poster, b) {
  const job_title = str(b.job_title);
  if (job_title.length < 3) fail(422, 'Job title must be at least 3 characters.');
  for (const [key, label] of [['job_category', 'Job category'], ['job_location', 'Job location'], ['job_description', 'Job description']]) {
    if (!str(b[key])) fail(422, `${label} is required.`);
  }
  let min = toNum(b.min_experience);
  let max = toNum(b.max_experience);
  if (Number.isNaN(min) || Number.isNaN(max)) fail(422, 'Experience must be a number of years.');
  if (min === null) min = 0;
  if (max === null) max = min;
  if (min < 0 || max < 0 || max > 60) fail(422, 'Experience must be between 0 and 60 years.');
  if (min > max) fail(422, 'Minimum experience cannot be more than maximum experience.');
  const candidate_type = str(b.candidate_type).toUpperCase() || 'BOTH';
  if (!CANDIDATE_TYPES.includes(candidate_type)) fail(422, 'Candidate type must be FRESHER, EXPERIENCED or BOTH.');
  const restriction = postingRestriction(poster.id);
  if (!restriction.posting_enabled) fail(403, restriction.restriction_reason);

  const id = ++seq.job;
  const created = new Date();
  const job = {
    id, poster_id: poster.id, job_title,
    job_reference_no: `IXN-${created.getUTCFullYear()}-${String(id).padStart(6, '0')}`,
    job_category: str(b.job_category), job_location: str(b.job_location), job_description: str(b.job_description),
    skills: str(b.skills), salary_display: optStr(b.salary_display), min_experience: min, max_experience: max,
    employment_type: optStr(b.employment_type), work_mode: optStr(b.work_mode), candidate_type,
    application_deadline: optStr(b.application_deadline),
    opportunity_source_type: optStr(b.opportunity_source_type), employer_name: optStr(b.employer_name),
    opportunity_source_name: optStr(b.opportunity_source_name),
    opportunity_source_reference: optStr(b.opportunity_source_reference),
    opportunity_source_details: optStr(b.opportunity_source_details),
    status: 'Active', created_at: created.toISOString(), expires_at: new Date(created.getTime() + JOB_LIFETIME_MS).toISOString(),
  };
  db.jobs.push(job);
  return job;
}

function experienceLevel(min, max) {
  const fmt = (n) => String(Math.round(n * 10) / 10);
  if (max === 0) return 'Fresher';
  if (min === max) return `${fmt(min)} ${min === 1 ? 'year' : 'years'}`;
  return `${fmt(min)}–${fmt(max)} years`;
}

/** "₹25,000 - ₹40,000 / month" -> [25000, 40000]; a single number is both ends; none -> null. */
function salaryRange(text) {
  const nums = (String(text || '').match(/\d[\d,]*(?:\.\d+)?/g) || [])
    .map((s) => Number(s.replace(/,/g, ''))).filter(Number.isFinite);
  return nums.length ? [Math.min(...nums), Math.max(...nums)] : null;
}

function feedRecord(job) {
  const comma = job.job_location.indexOf(',');
  const city = comma < 0 ? job.job_location : job.job_location.slice(0, comma);
  const state = comma < 0 ? null : job.job_location.slice(comma + 1).trim() || null;
  return {
    id: job.id, job_title: job.job_title, job_reference_no: job.job_reference_no, workplace_address: job.job_location,
    salary_display: job.salary_display, job_description: job.job_description, application_deadline: job.application_deadline,
    created_at: job.created_at, expires_at: job.expires_at, opportunity_source_type: job.opportunity_source_type,
    opportunity_source_name: job.opportunity_source_name, company_name: job.employer_name,
    poster_name: userById(job.poster_id)?.full_name ?? null, category_name: job.job_category,
    employment_type_name: job.employment_type, work_mode_name: job.work_mode,
    experience_level_name: experienceLevel(job.min_experience, job.max_experience),
    city_name: city.trim() || null, state_name: state, required_skills: job.skills,
  };
}

function jobRecord(job) {
  return {
    id: job.id, job_title: job.job_title, job_reference_no: job.job_reference_no, workplace_address: job.job_location,
    salary_display: job.salary_display, opportunity_source_type: job.opportunity_source_type,
    opportunity_source_name: job.opportunity_source_name, job_status_name: jobStatus(job),
    total_applications: db.payments.filter((p) => p.job_id === job.id).length,
    created_at: job.created_at, expires_at: job.expires_at,
    moderation_status: db.reports.some((r) => r.job_id === job.id) ? 'UNDER_REVIEW' : 'APPROVED',
  };
}

const newestFirst = (a, b) => Date.parse(b.created_at) - Date.parse(a.created_at) || b.id - a.id;
const splitSkills = (s) => {
  const seen = new Set();
  return String(s || '').split(',').map((x) => x.trim()).filter((x) => x && !seen.has(x.toLowerCase()) && seen.add(x.toLowerCase()));
};

function ownedJob(user, body) {
  const id = toId(body.job_id);
  if (!id) fail(422, 'job_id is required.');
  const job = jobById(id);
  if (!job) fail(404, 'Job not found.');
  if (job.poster_id !== user.id) fail(403, 'You can only manage jobs you posted.');
  return job;
}

function skillData(user) {
  const byId = new Map(db.skills.map((s) => [s.id, s]));
  return {
    catalog: [...db.skills].sort((a, b) => a.skill_name.localeCompare(b.skill_name, 'en', { sensitivity: 'base' })),
    my_skills: (db.userSkills.get(user.id) || []).filter((s) => byId.has(s.skill_id))
      .map((s) => ({ skill_id: s.skill_id, skill_name: byId.get(s.skill_id).skill_name, experience_months: s.experience_months,
        proficiency_level: s.proficiency_level, is_primary_skill: s.is_primary_skill })),
  };
}

// ---------------------------------------------------------------------------------------------
// Multipart (for the resume upload)
// ---------------------------------------------------------------------------------------------
function parseMultipart(buf, contentType) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(contentType || '');
  if (!/^multipart\/form-data/i.test(contentType || '') || !m) return null;
  const boundary = m[1] || m[2];
  const delimiter = Buffer.from(`--${boundary}`);
  const nextDelimiter = Buffer.from(`\r\n--${boundary}`);
  const parts = [];
  let pos = buf.indexOf(delimiter);
  while (pos !== -1) {
    pos += delimiter.length;
    if (buf[pos] === 0x2d && buf[pos + 1] === 0x2d) break; // closing "--"
    if (buf[pos] === 0x0d && buf[pos + 1] === 0x0a) pos += 2;
    const headerEnd = buf.indexOf('\r\n\r\n', pos);
    if (headerEnd === -1) break;
    const headers = {};
    for (const line of buf.subarray(pos, headerEnd).toString('utf8').split('\r\n')) {
      const i = line.indexOf(':');
      if (i > 0) headers[line.slice(0, i).trim().toLowerCase()] = line.slice(i + 1).trim();
    }
    const end = buf.indexOf(nextDelimiter, headerEnd + 4);
    if (end === -1) break;
    const disposition = headers['content-disposition'] || '';
    parts.push({
      name: /\bname="([^"]*)"/i.exec(disposition)?.[1] ?? /\bname=([^;\s]+)/i.exec(disposition)?.[1] ?? null,
      filename: /\bfilename="([^"]*)"/i.exec(disposition)?.[1] ?? /\bfilename=([^;\s]+)/i.exec(disposition)?.[1] ?? null,
      contentType: (headers['content-type'] || '').toLowerCase(),
      data: buf.subarray(headerEnd + 4, end),
    });
    pos = end + 2;
  }
  return parts;
}

// ---------------------------------------------------------------------------------------------
// Routes. Handlers get ctx {req, res, url, body, raw, user, token} and return
// {message, data, status?}; a handler that writes the response itself returns null.
// ---------------------------------------------------------------------------------------------
const routes = new Map();
const route = (method, path, opts, handler) => routes.set(`${method} ${path}`, { ...opts, handler });
const ok = (message, data = null) => ({ message, data });

// ----- AUTH -----
route('POST', '/auth/register', {}, ({ body }) => {
  const user = createUser(validateRegistration(body), false);
  sendOtp(user);
  return ok('Registration successful. Enter the OTP sent to your email.', {
    user_id: user.id, user_uuid: user.uuid, account_status: 'PENDING_VERIFICATION',
    email_verification_required: true, email_delivery_status: 'SENT', registration_completed: false,
  });
});

route('POST', '/auth/verify-otp', {}, ({ body }) => {
  const user = userById(toId(body.user_id));
  if (user && user.verified) fail(409, 'This email is already verified. Please sign in.');
  if (!user || !otpMatches(user.otp, body.otp)) fail(422, 'Invalid or expired OTP.');
  user.verified = true;
  user.otp = null;
  return ok('Email verified successfully. Please sign in.');
});

route('POST', '/auth/resend-otp', {}, ({ body }) => {
  const user = userById(toId(body.user_id));
  if (!user) fail(404, 'No account found for this user.');
  if (user.verified) fail(409, 'This email is already verified. Please sign in.');
  sendOtp(user);
  return ok('A new OTP has been sent to your email.');
});

route('POST', '/auth/login', {}, ({ body }) => {
  const identifier = str(body.identifier).toLowerCase();
  const user = identifier && db.users.find((u) => u.email === identifier || u.mobile === identifier);
  if (!user || body.password !== user.password) {
    fail(401, 'Invalid email/mobile or password.');
  }
  if (!user.verified) fail(403, 'Please verify your email before signing in.');
  const token = crypto.randomBytes(32).toString('hex');
  db.tokens.set(token, { user_id: user.id, device_id: optStr(body.device_id), expires_ms: Date.now() + TOKEN_TTL_S * 1000 });
  return ok('Login successful.', {
    access_token: token, token_type: 'Bearer', expires_in: TOKEN_TTL_S,
    user: { id: user.id, uuid: user.uuid, full_name: user.full_name, role_id: user.role_id },
  });
});

route('POST', '/auth/forgot-password', {}, ({ body }) => {
  const email = str(body.email).toLowerCase();
  if (!email) fail(422, 'Email is required.');
  const user = db.users.find((u) => u.email === email);
  if (!user) fail(404, 'No account found with this email.');
  user.reset = { code: makeOtp(), expires_ms: Date.now() + OTP_TTL_MS };
  console.log(`Password reset OTP for ${user.email}: ${user.reset.code}`);
  return ok('A password reset code has been sent to your email.');
});

route('POST', '/auth/reset-password', {}, ({ body }) => {
  const user = db.users.find((u) => u.email === str(body.email).toLowerCase());
  if (!user || !otpMatches(user.reset, body.otp)) fail(422, 'Invalid or expired reset code.');
  if (typeof body.new_password !== 'string' || body.new_password.length < 8) fail(422, 'Password must be at least 8 characters.');
  user.password = body.new_password;
  user.reset = null;
  user.verified = true; // the code reached the mailbox, so the address is proven
  for (const [t, s] of db.tokens) if (s.user_id === user.id) db.tokens.delete(t); // sign out everywhere
  return ok('Password reset successfully. Please sign in.');
});

route('GET', '/auth/me', { auth: true }, ({ user }) => ok('Profile loaded.', {
  id: user.id, uuid: user.uuid, full_name: user.full_name, email: user.email, mobile: user.mobile, role_id: user.role_id,
}));

route('POST', '/auth/logout', { auth: true }, ({ token }) => {
  db.tokens.delete(token);
  return ok('Signed out successfully.', { logged_out: true });
});

// ----- PROFILE -----
route('GET', '/profile', { auth: true }, ({ user }) => ok('Profile loaded.', profileRecord(user)));

route('POST', '/profile', { auth: true }, ({ user, body }) => {
  const first_name = str(body.first_name);
  if (!first_name) fail(422, 'First name is required.');
  const date_of_birth = optStr(body.date_of_birth);
  if (date_of_birth && !isValidDate(date_of_birth)) fail(422, 'Date of birth must be a valid date in yyyy-MM-dd format.');
  if (date_of_birth && date_of_birth > nowIso().slice(0, 10)) fail(422, 'Date of birth cannot be in the future.');
  const exp = toNum(body.total_experience);
  if (Number.isNaN(exp) || (exp !== null && (exp < 0 || exp > 60))) fail(422, 'Total experience must be a number from 0 to 60.');
  const visibility = optStr(body.profile_visibility);
  const match = visibility && VISIBILITIES.find((v) => v.toLowerCase() === visibility.toLowerCase());
  if (visibility && !match) fail(422, 'Profile visibility must be Public, Recruiters or Private.');
  if (body.resume !== undefined && body.resume !== null && typeof body.resume !== 'string') fail(422, 'Resume must be a URL string.');

  const p = getProfile(user);
  Object.assign(p, {
    first_name, last_name: optStr(body.last_name), gender: optStr(body.gender), date_of_birth,
    headline: optStr(body.headline), about_me: optStr(body.about_me), total_experience: exp ?? 0,
    experience_set: p.experience_set || exp !== null, profile_visibility: match || p.profile_visibility,
  });
  if (body.resume !== undefined) p.resume_url = optStr(body.resume);
  const record = profileRecord(user);
  return ok('Profile saved successfully.', { ...record, profile: record, company_id: null, photo_url: null, resume: p.resume_url });
});

route('GET', '/profile/completion', { auth: true }, ({ user }) => ok('Profile completion loaded.', computeCompletion(user)));

route('POST', '/profile/resume', { auth: true, raw: true }, ({ user, req, raw, tooBig }) => {
  if (tooBig) fail(422, RESUME_RULE);
  const parts = parseMultipart(raw, req.headers['content-type']);
  if (!parts) fail(422, 'Send the resume as multipart/form-data with a file part named "resume".');
  const file = parts.find((p) => p.name === 'resume');
  if (!file) fail(422, 'No file part named "resume" was found.');
  const saysPdf = file.contentType.startsWith('application/pdf') || /\.pdf$/i.test(file.filename || '')
    || file.data.subarray(0, 4).toString('latin1') === '%PDF';
  if (!saysPdf || file.data.length < 1 || file.data.length > MAX_RESUME_BYTES) fail(422, RESUME_RULE);
  let file_name = (file.filename || 'resume').split(/[\\/]/).pop() || 'resume';
  if (!/\.pdf$/i.test(file_name)) file_name += '.pdf';
  const resume = { resume_id: ++seq.resume, file_name, file_size: file.data.length, bytes: Buffer.from(file.data), uploaded_at: nowIso() };
  db.resumes.set(user.id, resume);
  return ok('Resume uploaded successfully.', {
    resume_id: resume.resume_id, original_file_name: resume.file_name, file_size: resume.file_size, status: 'UPLOADED',
  });
});

route('GET', '/profile/resume', { auth: true }, ({ user }) => {
  const r = db.resumes.get(user.id);
  return ok(r ? 'Resume loaded.' : 'No resume uploaded yet.', {
    resume: r ? { resume_id: r.resume_id, file_name: r.file_name, file_size: r.file_size, content_type: 'application/pdf',
      status: 'UPLOADED', uploaded_at: r.uploaded_at } : null,
  });
});

route('GET', '/profile/resume/download', { auth: true }, ({ user, url, res }) => {
  const r = db.resumes.get(user.id);
  const wanted = url.searchParams.get('resume_id');
  if (!r || (wanted !== null && toId(wanted) !== r.resume_id)) fail(404, 'Resume not found.');
  res.writeHead(200, {
    'Content-Type': 'application/pdf', 'Content-Length': r.bytes.length,
    'Content-Disposition': `attachment; filename="${r.file_name.replace(/["\\\r\n]/g, '_')}"`,
  });
  res.end(r.bytes);
  return null;
});

route('GET', '/profile/skills', { auth: true }, ({ user }) => ok('Skills loaded.', skillData(user)));

route('POST', '/profile/skills', { auth: true }, ({ user, body }) => {
  if (!Array.isArray(body.skills)) fail(422, 'skills must be a list.');
  const known = new Set(db.skills.map((s) => s.id));
  const seen = new Set();
  const saved = body.skills.map((item) => {
    const skill_id = toId(item && item.skill_id);
    if (!skill_id || !known.has(skill_id)) fail(422, `Unknown skill_id: ${item && item.skill_id}.`);
    if (seen.has(skill_id)) fail(422, 'Each skill can be added only once.');
    seen.add(skill_id);
    const months = toNum(item.experience_months);
    if (Number.isNaN(months) || (months !== null && (months < 0 || months > 720))) fail(422, 'experience_months must be from 0 to 720.');
    return { skill_id, experience_months: Math.round(months ?? 0), proficiency_level: str(item.proficiency_level) || 'Beginner',
      is_primary_skill: item.is_primary_skill === true || Number(item.is_primary_skill) === 1 ? 1 : 0 };
  });
  if (saved.length && !saved.some((s) => s.is_primary_skill)) saved[0].is_primary_skill = 1;
  db.userSkills.set(user.id, saved);
  return ok('Skills saved.', skillData(user));
});

// ----- JOBS -----
route('POST', '/jobs/create', { auth: true }, ({ user, body }) => {
  const job = createJob(user, body);
  return ok('Job posted successfully. It will stay active for 30 days.', {
    job_id: job.id, job_reference_no: job.job_reference_no, expires_at: job.expires_at,
  });
});

route('GET', '/jobs/feed', { auth: true }, ({ url }) => {
  const q = (name) => str(url.searchParams.get(name)) || null;
  const num = (name) => {
    const v = toNum(q(name));
    if (Number.isNaN(v)) fail(422, `${name} must be a number.`);
    return v;
  };
  const limit = Math.min(Math.max(Math.trunc(num('limit') ?? 20), 1), 100);
  const offset = Math.max(Math.trunc(num('offset') ?? 0), 0);
  const [expMin, expMax, salMin, salMax] = ['experience_min', 'experience_max', 'salary_min', 'salary_max'].map(num);
  const has = (hay, needle) => String(hay || '').toLowerCase().includes(needle.toLowerCase());
  const eq = (a, b) => String(a || '').toLowerCase() === b.toLowerCase();
  const text = q('q'), location = q('location'), category = q('category'), etype = q('employment_type'), wmode = q('work_mode');

  const jobs = db.jobs.filter((j) => {
    if (jobStatus(j) !== 'Active') return false;
    if (text && ![j.job_title, j.job_description, j.skills, j.employer_name, j.job_category, j.job_location].some((f) => has(f, text))) return false;
    if (location && !has(j.job_location, location)) return false;
    if (category && !has(j.job_category, category)) return false;
    if (etype && !eq(j.employment_type, etype)) return false;
    if (wmode && !eq(j.work_mode, wmode)) return false;
    if (expMin !== null && j.max_experience < expMin) return false;
    if (expMax !== null && j.min_experience > expMax) return false;
    if (salMin !== null || salMax !== null) {
      const range = salaryRange(j.salary_display);
      if (!range || (salMin !== null && range[1] < salMin) || (salMax !== null && range[0] > salMax)) return false;
    }
    return true;
  });
  jobs.sort(newestFirst); // the app asks only for sort=recent
  return ok('Jobs loaded.', {
    jobs: jobs.slice(offset, offset + limit).map(feedRecord),
    pagination: { total: jobs.length, limit, offset, has_more: offset + limit < jobs.length },
  });
});

route('GET', '/jobs/me', { auth: true }, ({ user }) => ok('Your jobs loaded.', {
  jobs: db.jobs.filter((j) => j.poster_id === user.id).sort(newestFirst).map(jobRecord),
  posting_restriction: postingRestriction(user.id),
}));

route('POST', '/jobs/close', { auth: true }, ({ user, body }) => {
  const job = ownedJob(user, body);
  if (job.status === 'Closed') fail(409, 'Job is already closed.');
  job.status = 'Closed';
  return ok('Job closed.', { job_id: job.id, job_status_name: 'Closed' });
});

route('POST', '/jobs/reactivate', { auth: true }, ({ user, body }) => {
  const job = ownedJob(user, body);
  if (jobStatus(job) === 'Active') fail(409, 'Job is already active.');
  const restriction = postingRestriction(user.id);
  if (!restriction.posting_enabled) fail(403, restriction.restriction_reason);
  job.status = 'Active';
  job.expires_at = new Date(Date.now() + JOB_LIFETIME_MS).toISOString();
  return ok('Job reactivated for 30 days.', { job_id: job.id, job_status_name: 'Active', expires_at: job.expires_at });
});

route('POST', '/jobs/report', { auth: true }, ({ user, body }) => {
  const reason = str(body.reason_code).toUpperCase();
  if (!REPORT_REASONS.includes(reason)) fail(422, 'Unknown report reason.');
  const id = toId(body.job_id);
  const job = id && jobById(id);
  if (!job) fail(404, 'Job not found.');
  if (job.poster_id === user.id) fail(422, 'You cannot report your own job.');
  if (db.reports.some((r) => r.job_id === job.id && r.user_id === user.id)) fail(409, 'You have already reported this job.');
  db.reports.push({ job_id: job.id, user_id: user.id, reason_code: reason, report_details: optStr(body.report_details),
    evidence_reference: optStr(body.evidence_reference), created_at: nowIso() });
  return ok('Report submitted. Our team will review it.', { job_id: job.id });
});

route('GET', '/jobs/matches', { auth: true }, ({ user }) => {
  const mine = new Set(skillData(user).my_skills.map((s) => s.skill_name.toLowerCase()));
  if (!mine.size) return ok('Add skills to see matching jobs.', { has_skills: false, jobs: [] });
  const jobs = db.jobs.filter((j) => jobStatus(j) === 'Active').map((j) => {
    const required = splitSkills(j.skills);
    const matched = required.filter((s) => mine.has(s.toLowerCase()));
    const missing = required.filter((s) => !mine.has(s.toLowerCase()));
    return { job: j, rec: { ...feedRecord(j), matched_count: matched.length, required_count: required.length,
      matched_skills: matched.join(', '), missing_skills: missing.join(', '),
      match_percentage: required.length ? Math.round((100 * matched.length) / required.length) : 0 } };
  }).filter((m) => m.rec.matched_count > 0)
    .sort((a, b) => b.rec.match_percentage - a.rec.match_percentage || b.rec.matched_count - a.rec.matched_count || newestFirst(a.job, b.job));
  return ok(jobs.length ? 'Matching jobs loaded.' : 'No jobs match your skills yet.', { has_skills: true, jobs: jobs.map((m) => m.rec) });
});

// ----- PAYMENTS -----
route('POST', '/payments/submit-utr', { auth: true }, ({ user, body }) => {
  const utr = str(body.utr);
  if (!/^[A-Za-z0-9]{8,30}$/.test(utr)) fail(422, 'Enter a valid UTR of 8 to 30 letters or digits.');
  const id = toId(body.job_id);
  const job = id && jobById(id);
  if (!job) fail(404, 'Job not found.');
  if (jobStatus(job) !== 'Active') fail(409, 'This job is no longer accepting applications.');
  const resume = db.resumes.get(user.id);
  if (!resume || toId(body.resume_id) !== resume.resume_id) fail(422, 'Upload your resume before applying.');
  if (db.payments.some((p) => p.user_id === user.id && p.job_id === job.id)) fail(409, 'You have already applied to this job.');
  if (db.payments.some((p) => p.utr === utr.toUpperCase())) fail(409, 'This UTR has already been used.');
  const pid = ++seq.payment;
  const payment = { id: pid, user_id: user.id, job_id: job.id, resume_id: resume.resume_id, utr: utr.toUpperCase(),
    payment_reference: `PAY-${100000 + pid}`, payment_status: 'PENDING_VERIFICATION', amount: APPLICATION_FEE,
    currency: 'INR', created_at: nowIso() };
  db.payments.push(payment);
  return ok('Payment submitted. Your application is pending verification.', {
    payment_id: pid, payment_reference: payment.payment_reference, payment_status: payment.payment_status,
    job_title: job.job_title, amount: APPLICATION_FEE, currency: 'INR',
  });
});

// ---------------------------------------------------------------------------------------------
// HTTP plumbing
// ---------------------------------------------------------------------------------------------
function sendJson(res, status, success, message, data = null) {
  const body = JSON.stringify({ success, message, data });
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => { size += c.length; if (size <= MAX_BODY_BYTES) chunks.push(c); });
    req.on('end', () => resolve({ buf: Buffer.concat(chunks), tooBig: size > MAX_BODY_BYTES }));
    req.on('error', reject);
  });
}

async function handle(req, res) {
  const url = new URL(req.url, 'http://localhost');
  const path = url.pathname.replace(/\/+$/, '') || '/';
  const entry = routes.get(`${req.method} ${path}`);
  try {
    if (!entry) fail(404, 'Endpoint not found.');
    const { buf, tooBig } = await readBody(req);
    const ctx = { req, res, url, raw: buf, tooBig, body: {} };
    if (entry.auth) Object.assign(ctx, authenticate(req));
    if (!entry.raw && req.method === 'POST') {
      if (tooBig) fail(413, 'Request body is too large.');
      const text = buf.toString('utf8').trim();
      if (text) {
        try { ctx.body = JSON.parse(text); } catch { fail(400, 'Invalid JSON in request body.'); }
        if (!ctx.body || typeof ctx.body !== 'object' || Array.isArray(ctx.body)) fail(400, 'Request body must be a JSON object.');
      }
    }
    const result = await entry.handler(ctx);
    if (result) sendJson(res, result.status || 200, true, result.message, result.data ?? null);
  } catch (err) {
    if (err instanceof ApiError) return sendJson(res, err.status, false, err.message, null);
    console.error(err);
    if (!res.headersSent) sendJson(res, 500, false, 'Something went wrong on the server.', null);
  }
}

function loadData(file) {
  const data = JSON.parse(fs.readFileSync(file, 'utf8'));
  for (const u of data.users || []) createUser(validateRegistration(u), true);
  for (const j of data.jobs || []) {
    const poster = db.users.find((u) => u.email === str(j.poster_email).toLowerCase());
    if (!poster) throw new Error(`Job "${j.job_title}": no user with poster_email ${j.poster_email}`);
    createJob(poster, j);
  }
}

if (process.argv[2]) {
  try {
    loadData(process.argv[2]);
  } catch (err) {
    console.error(`Could not load ${process.argv[2]}: ${err.message}`);
    process.exit(1);
  }
}

const server = http.createServer((req, res) => {
  res.on('finish', () => console.log(`${req.method} ${req.url.split('?')[0]} ${res.statusCode}`));
  handle(req, res);
});
server.listen(PORT, HOST, () => {
  console.log(`Stub API listening on http://${HOST}:${PORT}/ (${db.users.length} users, ${db.jobs.length} jobs, ${db.skills.length} skills)`);
});
for (const sig of ['SIGINT', 'SIGTERM']) process.on(sig, () => { server.close(() => process.exit(0)); server.closeAllConnections(); });
