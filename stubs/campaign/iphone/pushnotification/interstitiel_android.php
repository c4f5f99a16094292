{"apps": [
  {"package": "com.example.one", "image": "http://promo.example/img/one.png", "limit": 3},
  {"package": "com.example.two", "image": "http://promo.example/img/two.png", "limit": 3}
]}
