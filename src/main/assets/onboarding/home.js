// Shared by the home pages (newhome, home, milanCategory, babyled): talks to the app by navigating
// to the links its WebLinkClient routes; the app answers with updateRemindList(list).
var Q = new URLSearchParams(location.search);
var LINKS = 'http://links.example/', CONTENT = 'http://content.example/';
function $(id) { return document.getElementById(id); }
function go(url) { location.href = url; }
function enc(o) { return encodeURIComponent(typeof o === 'string' ? o : JSON.stringify(o)); }
function cat() {
  var c = $('cat').value.trim();
  $('msg').textContent = c ? '' : 'Type a category first';
  return c;
}
function openCat(kind) {
  var c = cat(); if (!c) return;
  if (kind === 'shorts') go(CONTENT + 'openShorts/' + enc({ currentCategory: c, fullData: '[]' }));
  else if (kind === 'story') go(CONTENT + 'storyName/' + enc(c));
  else if (kind === 'baby') go(CONTENT + 'babyLedDetails/' + enc({ title: c, items: [{ name: c, code: c }] }));
  else go(LINKS + kind + '/' + enc(c));
}
function remind() {
  var c = cat(); if (!c) return;
  var d = new Date(Date.now() + 86400000);
  var date = ('0' + d.getDate()).slice(-2) + '/' + ('0' + (d.getMonth() + 1)).slice(-2) + '/' + d.getFullYear();
  go(LINKS + 'videoNotifyCategory/' + enc({ category: c, 'short description': 'New videos in ' + c, imgurl: '', date: date }));
}
// Called by the app with the categories the user asked to be reminded of.
function updateRemindList(list) {
  var box = $('reminders');
  box.innerHTML = '';
  (list || []).forEach(function (c) {
    var li = document.createElement('li');
    li.textContent = c + ' ';
    var b = document.createElement('button');
    b.textContent = 'Remove';
    b.onclick = function () { go(LINKS + 'videoRemoveNotifyCategory/' + enc(c)); };
    li.appendChild(b);
    box.appendChild(li);
  });
  if (!box.children.length) box.textContent = 'No reminders';
}
window.addEventListener('load', function () {
  if (Q.has('dark')) document.body.classList.add('dark');
  setTimeout(function () { go(LINKS + 'loadRemindedCategories'); }, 300);
});
