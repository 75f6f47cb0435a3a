// Stand-in for a site-limited plugin (hosts: example.org): marks that it ran on the page.
document.documentElement.setAttribute('data-sq-site-fix', '1');
